package com.velsadex.slib.ad.core;

import android.util.Log;

/**
 * The main screen's callback for the ad network: the network reports each ad it showed.
 */
public class SMain {
    private static final String TAG = "SMain";
    private static final boolean DEBUG = false;

    private static final SMain sInstance = new SMain();

    public static SMain getInstance() {
        return sInstance;
    }

    public void onAdShown() {
        log("ad shown");
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
