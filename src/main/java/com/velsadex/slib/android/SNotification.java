/*
 * Holds a context and two icon ids; get turns a title, text, optional custom view and tap target
 * into a Notification, and send posts it through NotificationManager under a caller-chosen id.
 * Posting under an id that is already showing replaces that notification. The static methods need
 * no instance: setEnabled and isEnabled store the user's switch in a private preferences file, and
 * canPost combines it with the runtime permission and the system's per-app setting. send calls
 * canPost first and returns false when posting is not permitted.
 */
package com.velsadex.slib.android;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.velsadex.slib.R;

/**
 * Builds and posts the app's notifications on one channel, and keeps the user's on/off switch
 * (on by default). Nothing is posted while it is off or while the system does not permit it.
 */
public class SNotification {
    private static final String TAG = "SNotification";
    private static final boolean DEBUG = false;

    /**
     * A fixed id, so each send of the service notification replaces the one already shown.
     */
    public static final int SERVICE_NOTIFICATION_ID = 30001;
    private static final String CHANNEL_ID = "slib_notify";
    private static final String PREFS = "slib_notification";

    private final Context mContext;
    private final int mSmallIconResId;
    private final int mLargeIconResId;

    public SNotification(Context context, int smallIconResId, int largeIconResId) {
        mContext = context;
        mSmallIconResId = smallIconResId;
        mLargeIconResId = largeIconResId;
    }

    public static boolean isEnabled(Context context) {
        // A missing key reads as true, so the switch stays on until setEnabled(false) is stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply updates the in-memory preferences at once, so a following isEnabled already sees
        // the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }

    /** Enabled by the user, and permitted by the system. */
    public static boolean canPost(Context context) {
        if (context == null || !isEnabled(context)) return false;
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); earlier
        // releases skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Covers the case where the user turned off this app's notifications in system settings.
        return nm != null && nm.areNotificationsEnabled();
    }

    /**
     * ongoing: a lasting (service) notification that stays until removed and alerts only once;
     * otherwise a reminder that goes away when tapped.
     */
    public Notification get(String title, String text, Class<?> activityClass, RemoteViews views, boolean ongoing) {
        Notification.Builder b;
        if (SBuild.isOreo()) {
            // Runs on every build; creating a channel whose id already exists does not reset
            // settings the user changed, such as its importance.
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, mContext.getString(R.string.slib_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            // Before Oreo there are no channels, so this builder takes no channel id.
            b = new Notification.Builder(mContext);
        }
        b.setSmallIcon(mSmallIconResId).setContentTitle(title).setContentText(text)
                .setOngoing(ongoing).setAutoCancel(!ongoing).setOnlyAlertOnce(ongoing);
        // A resource id of 0 means no large icon; Icon and this setLargeIcon overload need API 23,
        // hence the Marshmallow check.
        if (mLargeIconResId != 0 && SBuild.isMarshmallow()) {
            b.setLargeIcon(Icon.createWithResource(mContext, mLargeIconResId));
        }
        if (views != null) {
            b.setCustomContentView(views);
        }
        if (activityClass != null) {
            Intent intent = new Intent(mContext, activityClass)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0, notifications for the same activity class share one
            // PendingIntent; Android 12 and later require a mutability flag.
            b.setContentIntent(PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return b.build();
    }

    /** Posts (or updates) the ongoing service notification. */
    public boolean send(String title, String text, RemoteViews views, Class<?> activityClass) {
        return send(SERVICE_NOTIFICATION_ID, title, text, views, activityClass, true);
    }

    public boolean send(int id, String title, String text, RemoteViews views, Class<?> activityClass, boolean ongoing) {
        // Checked before get, so no channel is created while posting is blocked.
        if (!canPost(mContext)) {
            log("not posted: " + id);
            return false;
        }
        mContext.getSystemService(NotificationManager.class).notify(id, get(title, text, activityClass, views, ongoing));
        return true;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
