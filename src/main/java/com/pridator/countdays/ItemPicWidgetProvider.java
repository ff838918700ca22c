/*
 * Widget provider for the ItemPic widget. id() returns ID 3, which ItemPicWidgetCallback puts into
 * its refresh button's pending intent.
 */
package com.pridator.countdays;

import android.util.Log;

import com.velsadex.slib.android.SWidgetProvider;

public class ItemPicWidgetProvider extends SWidgetProvider {
    private static final String TAG = "ItemPicWidgetProvider";
    private static final boolean DEBUG = false;

    public static final int ID = 3;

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
