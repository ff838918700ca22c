package com.velsadex.slib.utils;

import android.content.res.Resources;
import android.util.Log;

/**
 * Screen unit conversions from the system display metrics, so no Context is needed.
 */
public class SScreen {
    private static final String TAG = "SScreen";
    private static final boolean DEBUG = false;

    public static int dp2Px(int dp) {
        return Math.round(dpToPx(dp));
    }

    public static float dpToPx(float dp) {
        final float px = dp * Resources.getSystem().getDisplayMetrics().density;
        log("dpToPx " + dp + " -> " + px);
        return px;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
