package com.velsadex.slib.ad.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velsadex.slib.business.SPaySdkBase;

/**
 * STAND-IN for the outside in-app billing service (donations), which can't be reached here.
 * Every payment answers unpaid (success false) on the main thread, unless a test's own
 * setPaid(true) says otherwise. No money moves.
 */
public class SPaySdk extends SPaySdkBase {
    private static final String TAG = "SPaySdk";
    private static final boolean DEBUG = false;

    private boolean mPaid;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void pay(Activity activity, PayCallback cb) {
        final boolean paid = mPaid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb != null)
                cb.onResult(paid);
        });
    }

    /**
     * Test call only.
     */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
