package com.velsadex.slib.ad.core;

import android.util.Log;

/**
 * The main screen's callback for the ad network: the network reports each ad it showed.
 */
public class SMain {
    private static final String TAG = "SMain";
    private static final boolean DEBUG = false;

    private static final SMain sInstance = new SMain();
    private int mShownCount;

    public static SMain getInstance() {
        return sInstance;
    }

    public synchronized void onAdShown() {
        mShownCount++;
        log("ad shown " + mShownCount);
    }

    /**
     * How many ads were shown in this process.
     */
    public synchronized int getShownCount() {
        return mShownCount;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
