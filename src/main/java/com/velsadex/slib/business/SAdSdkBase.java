package com.velsadex.slib.business;

import android.util.Log;

import com.velsadex.slib.activity.SAdControllerBase;
import com.velsadex.slib.ad.core.SMain;

/**
 * Base of an ad network's controller: SActivityBase creates the application's adSdkClass() and
 * hands it the main callback and whether the screen may show interstitial ads.
 */
public abstract class SAdSdkBase extends SAdControllerBase {
    private static final String TAG = "SAdSdkBase";
    private static final boolean DEBUG = false;

    protected SMain mMainCb;
    protected boolean mContainInterstitialAds;

    public void setMainCb(SMain cb) {
        mMainCb = cb;
    }

    public void setContainInterstitialAds(boolean b) {
        mContainInterstitialAds = b;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
