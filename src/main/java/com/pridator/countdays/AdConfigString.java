package com.pridator.countdays;

import android.util.Log;

/**
 * The app's ad configuration, handed once per process start to SAdController.setConfigString.
 */
public class AdConfigString {
    private static final String TAG = "AdConfigString";
    private static final boolean DEBUG = false;

    public static String configString() {
        return "app=countdays";
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
