/*
 * Widget provider for the ItemBlk widget. id() returns ID 2, the value ItemBlkWidgetCallback
 * passes to makeNotifyPendingIntent for its refresh button.
 */
package com.pridator.countdays;

import android.util.Log;

import com.velsadex.slib.android.SWidgetProvider;

public class ItemBlkWidgetProvider extends SWidgetProvider {
    private static final String TAG = "ItemBlkWidgetProvider";
    private static final boolean DEBUG = false;

    public static final int ID = 2;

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
