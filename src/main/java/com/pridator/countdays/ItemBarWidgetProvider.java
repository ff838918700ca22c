package com.pridator.countdays;

import android.util.Log;

import com.velsadex.slib.android.SWidgetProvider;

/**
 * The one-row bar widget bound to one record; index 1 (block is 2, picture 3).
 */
public class ItemBarWidgetProvider extends SWidgetProvider {
    private static final String TAG = "ItemBarWidgetProvider";
    private static final boolean DEBUG = false;

    public static final int ID = 1;

    @Override
    public int id() {
        return ID;
    }

    private static void log(String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
