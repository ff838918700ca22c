/*
 * Runs a background service that reacts to clock ticks, time or date changes, a minute tick from
 * SAlarmService and an in-app stop request by calling DataController to check notifications and
 * refresh the service notification and widgets. onCreate loads Configs, registers the receiver and
 * starts a background HandlerThread. Each onStartCommand restarts the alarm, posts one message
 * that runs a notification check on that thread, and promotes the service to foreground when the
 * notification window setting is on. While notAvailable() returns true, every lifecycle method
 * skips this work and start() never launches the service.
 */
package com.pridator.countdays;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;

public class MainService extends Service {
    private static final boolean DEBUG = false;
    private static final String TAG = "MainService";

    /**
     * Gate for the whole service: when true, onCreate, onStartCommand and onDestroy skip their
     * work and start() returns without touching the service.
     */
    public static boolean notAvailable() {
        return SBuild.isS();
    }

    /**
     * The receiver acts on this action only when the EXTRA_FOREGROUND_PKG_NAME extra equals this
     * app's package name.
     */
    public static final String ACTION_STOP_FOREGROUND_SERVCIE = "ACTION_STOP_FOREGROUND_SERVCIE";
    public static final String EXTRA_FOREGROUND_PKG_NAME = "EXTRA_FOREGROUND_PKG_NAME";

    /**
     * Runs on the background HandlerThread created in onCreate, so the notification check stays
     * off the main thread; the message fields, including arg1, are never read.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DataController.checkForNotification(getBaseContext());
        }
    }

    private BasicReceiver mBasicReceiver;
    private SAlarmService mAlarmService;
    private ServiceHandler mServiceHandler;

    @Override
    public void onCreate() {
        log("MainService onCreate.");
        super.onCreate();

        // Returning here leaves mAlarmService and mServiceHandler null, which is why the other
        // lifecycle methods test the same condition before using them.
        if (notAvailable()) return;

        Configs.load(getBaseContext());
        registerBasicReceiver();

        mAlarmService = new SAlarmService();

        // The thread is not kept in a field; onDestroy stops it through the handler's looper, and
        // quitSafely lets checks already queued finish first.
        HandlerThread thread = new HandlerThread("MainService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceHandler = new ServiceHandler(thread.getLooper());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("MainService onStartCommand");

        if (notAvailable()) return START_STICKY;

        if (mAlarmService != null) {
            mAlarmService.start(getBaseContext());
        }
        // One message per start command, so repeated starts queue repeated checks that run one
        // after another on the background thread.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // The Configs foreground flag is set to true only after startForeground returns without
        // throwing; any exception is only logged, so the service keeps running as a plain started
        // service.
        if (Configs.isNotificationWindowOn()) {
            try {
                Notification n = DataController.major(getBaseContext())
                        .getServiceNotification(getBaseContext());
                // A foregroundServiceType of 0 names no specific type.
                ServiceCompat.startForeground(
                        this,
                        SNotification.SERVICE_NOTIFICATION_ID,
                        n,
                        0);
                Configs.setForegroundNotifyEnabled(true);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }

        // START_STICKY asks the system to recreate the service after killing it; it is returned
        // even on the notAvailable() path.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        log("MainService onDestroy.");
        if (!notAvailable()) {
            unregisterBasicReceiver();
            // Only reached when onCreate ran past its own notAvailable() check, so mAlarmService
            // and mServiceHandler are set.
            mAlarmService.stop();
            mServiceHandler.getLooper().quitSafely();

            // STOP_FOREGROUND_REMOVE also removes the notification, whereas the stop broadcast
            // uses DETACH, which leaves it on screen.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        }
        super.onDestroy();
    }

    /**
     * Registered without a handler, so it runs on the main thread, not the HandlerThread; every
     * handled action ends with mAlarmService.start, so the alarm is scheduled again after each
     * broadcast.
     */
    private class BasicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                // A plain tick only reschedules the alarm; no notification check runs.
                case Intent.ACTION_TIME_TICK:
                    log("ACTION_TIME_TICK");
                    mAlarmService.start(getBaseContext());
                    break;

                // A clock or date change can shift every day count at once, so the notification
                // check, the service notification and all widgets are refreshed together.
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    log("ACTION_TIME_CHANGED|ACTION_DATE_CHANGED");
                    DataController.checkForNotification(getBaseContext());
                    DataController.updateServiceNotification(getBaseContext());
                    DataController.updateAllWidgets(getBaseContext());
                    mAlarmService.start(getBaseContext());
                    break;

                case SAlarmService.ACTION_MINUTE_TICK:
                    log("SAlarmService.ACTION_MINUTE_TICK");
                    DataController.checkForNotification(getBaseContext());
                    mAlarmService.start(getBaseContext());
                    break;

                case ACTION_STOP_FOREGROUND_SERVCIE: {
                    log("ACTION_STOP_FOREGROUND_SERVCIE");
                    String pkg = intent.getStringExtra(EXTRA_FOREGROUND_PKG_NAME);
                    log("BasicReceiver getPackageName " + context.getPackageName() + " pkg " + pkg);
                    // A null or foreign package leaves the service untouched. Otherwise the
                    // setting is cleared first, a package-restricted settings update is broadcast,
                    // the foreground flag is cleared, and the notification is detached before
                    // stopSelf.
                    if (pkg != null && pkg.equals(context.getPackageName())) {
                        Configs.setNotificationWindowOn(false);
                        Intent i = new Intent(SettingsActivity.ACTION_UPDATE_SETTINGS);
                        i.setPackage(context.getPackageName());
                        context.sendBroadcast(i);
                        Configs.setForegroundNotifyEnabled(false);
                        ServiceCompat.stopForeground(
                                MainService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                        stopSelf();
                    }
                    // Runs even after stopSelf; the later onDestroy calls mAlarmService.stop().
                    mAlarmService.start(getBaseContext());
                    break;
                }
            }
        }
    }

    private void registerBasicReceiver() {
        // The receiver object is created once and reused; unregisterBasicReceiver nulls it, so a
        // later registration builds a fresh one.
        if (mBasicReceiver == null) mBasicReceiver = new BasicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        filter.addAction(ACTION_STOP_FOREGROUND_SERVCIE);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it, while system time broadcasts
        // such as ACTION_TIME_TICK still arrive.
        ContextCompat.registerReceiver(this, mBasicReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterBasicReceiver() {
        // The null check prevents a second unregisterReceiver call, which would throw
        // IllegalArgumentException for a receiver that is no longer registered.
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    public static void start(Context context) {
        if (notAvailable()) return;

        try {
            // Any running instance is stopped first, so the following start creates the service
            // anew and reloads Configs in onCreate.
            context.stopService(new Intent(context, MainService.class));
            // The foreground-start path is used only when onStartCommand will call
            // startForeground, which happens only with the notification window on; start failures
            // are logged and swallowed.
            if (SBuild.isOreo() && Configs.isNotificationWindowOn()) {
                ContextCompat.startForegroundService(context, new Intent(context, MainService.class));
            } else {
                context.startService(new Intent(context, MainService.class));
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private static void log(String msg) {
        // With DEBUG false, every log call in this class produces no output.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
