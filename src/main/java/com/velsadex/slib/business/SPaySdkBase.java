package com.velsadex.slib.business;

import android.app.Activity;
import android.util.Log;

/**
 * Base of an in-app payment SDK. SApplication creates the application's paySdkClass() once at
 * start; getInstance() is null when there is none.
 */
public abstract class SPaySdkBase {
    private static final String TAG = "SPaySdkBase";
    private static final boolean DEBUG = false;

    public interface PayCallback {
        void onResult(boolean success);
    }

    private static SPaySdkBase sInstance;

    public static SPaySdkBase getInstance() {
        return sInstance;
    }

    public static void setup(Class<? extends SPaySdkBase> cls) {
        try {
            sInstance = cls == null ? null : cls.newInstance();
        } catch (Exception e) {
            log("no pay sdk: " + e);
            sInstance = null;
        }
    }

    public abstract boolean isAvailable();

    /**
     * Starts a payment; cb hears on the main thread whether it went through.
     */
    public abstract void pay(Activity activity, PayCallback cb);

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
