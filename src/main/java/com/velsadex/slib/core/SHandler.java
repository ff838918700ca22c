package com.velsadex.slib.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A Handler bound to the main looper, so posted runnables may touch views.
 */
public class SHandler extends Handler {
    private static final String TAG = "SHandler";
    private static final boolean DEBUG = false;

    public SHandler() {
        super(Looper.getMainLooper());
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
