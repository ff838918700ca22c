package com.velsadex.slib.core;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.info.SConfigsBase;

import java.util.concurrent.TimeUnit;

/**
 * Base of the app's Application. At start it loads the settings, creates the pay SDK and enqueues
 * the periodic notification work (every 15 minutes, kept across starts under notifyWorkName()).
 * It is its own WorkManager configuration provider, so WorkManager starts on first use.
 */
public abstract class SApplication extends android.app.Application implements Configuration.Provider {
    private static final String TAG = "SApplication";
    private static final boolean DEBUG = false;

    private static Context sContext;

    /**
     * The running application, for library parts that are reached without a context.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        SConfigsBase.load(this);
        SPaySdkBase.setup(paySdkClass());
        try {
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(notifyWorkName(), ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(notifyWorkerClass(), 15, TimeUnit.MINUTES).build());
        } catch (IllegalStateException e) {
            log("notify work not enqueued: " + e);
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public abstract Class<? extends SAdSdkBase> adSdkClass();

    public abstract Class<? extends SPaySdkBase> paySdkClass();

    public abstract String notifyWorkName();

    public abstract Class<? extends Worker> notifyWorkerClass();

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
