package com.velsadex.slib.ad.business;

import android.util.Log;
import android.widget.Toast;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SAdSdkBase;

/**
 * STAND-IN for the outside ad network SDK, which can't be reached here. loadAd makes a
 * placeholder ad available at once; showAd shows it as a toast, counts it, tells the main
 * callback (SMain) and uses it up until the next load. last() is the newest instance, for tests.
 */
public class SAdSdk extends SAdSdkBase {
    private static final String TAG = "SAdSdk";
    private static final boolean DEBUG = false;

    private static SAdSdk sLast;

    private boolean mLoaded;
    private int mShownCount;

    public SAdSdk() {
        sLast = this;
    }

    public static SAdSdk last() {
        return sLast;
    }

    @Override
    public void init() {
    }

    @Override
    public void loadAd(SActivityBase host) {
        mLoaded = true;
    }

    @Override
    public boolean isAdAvailable() {
        return mLoaded;
    }

    @Override
    public void showAd(SActivityBase activity) {
        mLoaded = false;
        mShownCount++;
        Toast.makeText(activity, mContainInterstitialAds ? "Ad (interstitial placeholder)" : "Ad (placeholder)",
                Toast.LENGTH_SHORT).show();
        if (mMainCb != null)
            mMainCb.onAdShown();
    }

    public int getShownCount() {
        return mShownCount;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
