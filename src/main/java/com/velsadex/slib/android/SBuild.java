/*
 * Each check compares the device's SDK_INT with a version code, so it is true on that release and
 * every later one; the library calls them before using platform APIs added in those releases.
 */
package com.velsadex.slib.android;

import android.os.Build;
import android.util.Log;

/**
 * Android version gates.
 */
public class SBuild {
    private static final String TAG = "SBuild";
    private static final boolean DEBUG = false;

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 12 and later. */
    public static boolean isS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
