package com.velsadex.slib.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.velsadex.slib.core.SNotifyController;

/**
 * A periodic JobService. schedule registers the job (every 15 minutes) with the handler it runs;
 * when the process was restarted and no handler is registered, the job runs the notification
 * check for the widgets' main activity.
 */
public class SJobServiceBase extends JobService {
    private static final String TAG = "SJobServiceBase";
    private static final boolean DEBUG = false;

    private static final SparseArray<EventHandler> sHandlers = new SparseArray<>();

    public interface EventHandler {
        void onJob(Context context);
    }

    protected static boolean schedule(Context context, int jobId, Class<? extends SJobServiceBase> cls, EventHandler handler) {
        if (context == null) return false;
        sHandlers.put(jobId, handler);
        JobScheduler js = context.getSystemService(JobScheduler.class);
        if (js == null) return false;
        JobInfo info = new JobInfo.Builder(jobId, new ComponentName(context, cls))
                .setPeriodic(JobInfo.getMinPeriodMillis())
                .build();
        boolean ok = js.schedule(info) == JobScheduler.RESULT_SUCCESS;
        log("schedule " + jobId + ": " + ok);
        return ok;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        EventHandler handler = sHandlers.get(params.getJobId());
        log("onStartJob " + params.getJobId());
        if (handler != null) handler.onJob(this);
        else SNotifyController.check(this, SWidgets.configure.mainClass);
        // The work is done synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
