/*
 * Keeps the alarm manager and the pending broadcast from the last start, so stop on the same
 * instance can cancel that alarm. Each start cancels the previous alarm first, so one instance
 * keeps at most one alarm armed.
 */
package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Arms an (inexact) alarm for the start of the next minute that broadcasts ACTION_MINUTE_TICK to
 * this app's package. Receivers call start again on each tick; stop cancels the pending alarm.
 */
public class SAlarmService {
    private static final String TAG = "SAlarmService";
    private static final boolean DEBUG = false;

    public static final String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";

    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    public void start(Context context) {
        if (context == null) return;
        stop();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAlarmManager = app.getSystemService(AlarmManager.class);
        if (mAlarmManager == null) return;
        // setPackage keeps the tick from reaching receivers in other apps.
        Intent intent = new Intent(ACTION_MINUTE_TICK).setPackage(app.getPackageName());
        mPendingIntent = PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Rounds down to the current whole minute and adds one: at 90,500 ms this gives (1 + 1) *
        // 60000 = 120,000 ms.
        long next = (System.currentTimeMillis() / 60000 + 1) * 60000;
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, next, mPendingIntent);
        log("armed for " + next);
    }

    public void stop() {
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
            log("cancelled");
        }
        // Only the pending intent is dropped, so a second stop finds nothing to cancel.
        mPendingIntent = null;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
