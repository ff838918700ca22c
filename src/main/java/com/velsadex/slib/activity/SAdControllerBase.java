/*
 * Decides when to show an ad on a host activity. setup must run first to bind the host and the
 * notify bar's view id. readyToShow then posts a check to an SHandler that repeats every two
 * seconds until the host is not paused and the subclass reports an ad available. At that point the
 * check either shows the ad directly, offers it through the notify bar, or opens a confirmation
 * dialog, depending on a special-request string and a stored preference. Subclasses supply init,
 * loadAd, showAd and isAdAvailable. The host must forward onResume, onPause and back presses.
 */
package com.velsadex.slib.activity;

import android.util.Log;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SAdNotifyBar;

public abstract class SAdControllerBase {
    private static final String TAG = "SAdControllerBase";
    static final boolean DEBUG = true;

    public static String sChannel = "";

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Delay in milliseconds between availability checks.
     */
    private static final int CHECK_TICK_TIME = 2000;

    private SActivityBase mHost;
    private int mAdNotifyBarResId;
    private SHandler mHandler;
    /**
     * Set by onPause and cleared by onResume and setup. While it is true, the check reschedules
     * itself instead of showing anything.
     */
    private boolean mPaused;
    private boolean mAdShownAlready;

    public void setup(SActivityBase host, int adNotifyBarResId) {
        mHost = host;
        mAdNotifyBarResId = adNotifyBarResId;
        mPaused = false;
        mAdShownAlready = false;
    }

    public abstract void init();

    /**
     * Asks the subclass to load an ad on each resume. Nothing loads until setup has set a host.
     */
    public void onResume() {
        mPaused = false;
        if (mHost != null)
            loadAd(mHost);
    }

    /**
     * A zero resource id means no notify bar was configured, so there is nothing to release.
     */
    public void onPause() {
        mPaused = true;
        if (mHost != null) {
            if (mAdNotifyBarResId != 0) {
                SAdNotifyBar adNotifyBar = mHost.findViewById(mAdNotifyBarResId);
                if (adNotifyBar != null)
                    adNotifyBar.release();
            }
        }
    }

    public abstract void loadAd(SActivityBase host);

    /**
     * Returns true when it handled back by dismissing a visible notify bar, telling the host to
     * skip its default handling.
     */
    public boolean onBackPressed() {
        if (mHost != null) {
            if (mAdNotifyBarResId != 0) {
                SAdNotifyBar adNotifyBar = mHost.findViewById(mAdNotifyBarResId);
                if (adNotifyBar != null) {
                    if (adNotifyBar.isShowing()) {
                        adNotifyBar.dismiss();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when no handler exists. Otherwise it removes pending checks and drops the
     * handler.
     */
    private void stopCheckRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCheckReadyRunnable);
            mHandler = null;
            mAdShownAlready = false;
        }
    }

    /**
     * Cancels any running loop before starting a new one, so only one chain of checks is active.
     */
    public void readyToShow() {
        log("readyToShow");
        stopCheckRunnable();
        mHandler = new SHandler();
        mHandler.post(mCheckReadyRunnable);
    }

    protected void finish() {
        stopCheckRunnable();
    }

    public abstract void showAd(SActivityBase activity);
    public abstract boolean isAdAvailable();

    public void release() {

    }

    /**
     * When this runnable does not reschedule itself, the loop stays stopped until readyToShow is
     * called again.
     */
    private final Runnable mCheckReadyRunnable = () -> {
        if (mAdShownAlready) {
            stopCheckRunnable();
            return;
        }

        if (!mPaused && isAdAvailable()) {
            // Once an ad is ready, a missing host or bar id ends the loop without showing.
            if (mHost == null || mAdNotifyBarResId == 0)
                return;

            String reqStr = SAppInfo.getSpecialReq(mHost);
            log("Special_Req is " + reqStr);
            // This request value skips both the bar and the dialog.
            if (reqStr.equals("CHNGVN")) {
                toShowAd();
                return;
            }

            SAdNotifyBar adNotifyBar = mHost.findViewById(mAdNotifyBarResId);
            if (adNotifyBar != null) {
                // With this preference set, the bar is shown and its callback chooses the dialog
                // or a direct show. Otherwise the dialog appears at once.
                if (SConfigsBase.adDlgDoNotAsk()) {
                    adNotifyBar.show(withDlg -> {
                        if (withDlg)
                            showAdDlg();
                        else
                            toShowAd();
                    });
                } else {
                    showAdDlg();
                }
            }
        } else {
            log("check no");
            // Not ready yet: the check runs again CHECK_TICK_TIME later, i.e. 2000 ms.
            mHandler.postDelayed(this.mCheckReadyRunnable, CHECK_TICK_TIME);
        }
    };

    private void showAdDlg() {
        SAdDlg.showDialog(mHost, this::toShowAd);
    }

    private void toShowAd() {
        if (mHost != null) {
            // Tags the host's intent with its package name under EXTRA_START_ACTIVITY_FROM before
            // the subclass shows the ad.
            mHost.getIntent().putExtra("EXTRA_START_ACTIVITY_FROM", mHost.getApplicationInfo().packageName);
            showAd(mHost);
            // Stops the loop after showing, so nothing retries until readyToShow runs again.
            stopCheckRunnable();
            mAdShownAlready = false;
        }
    }
}
