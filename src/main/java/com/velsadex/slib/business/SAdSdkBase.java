package com.velsadex.slib.business;

import com.velsadex.slib.activity.SAdControllerBase;
import com.velsadex.slib.ad.core.SMain;

/**
 * Base of an ad network's controller: SActivityBase creates the application's adSdkClass() and
 * hands it the main callback and whether the screen may show interstitial ads.
 */
public abstract class SAdSdkBase extends SAdControllerBase {
    protected SMain mMainCb;
    protected boolean mContainInterstitialAds;

    public void setMainCb(SMain cb) {
        mMainCb = cb;
    }

    public void setContainInterstitialAds(boolean b) {
        mContainInterstitialAds = b;
    }
}
