/*
 * Schedules the app's notification job by passing a fixed job id and this service class to the
 * base scheduler, and returns its result.
 */
package com.pridator.countdays;

import android.content.Context;

import com.velsadex.slib.android.SJobServiceBase;

public class NotifyJobService extends SJobServiceBase {
    private static final String TAG = "NotifyJobService";
    private static final boolean DEBUG = BuildConfig.DEBUG && false;
    /**
     * Every call to schedule passes this same id.
     */
    private static final int NOTIFY_JOB_ID = 30003;

    public static boolean schedule(Context context, EventHandler handler) {
        return schedule(context, NOTIFY_JOB_ID, NotifyJobService.class, handler);
    }

    private static void log(String msg) {
    }
}
