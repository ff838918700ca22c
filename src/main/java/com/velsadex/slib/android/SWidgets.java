package com.velsadex.slib.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SizeF;
import android.widget.RemoteViews;

import com.velsadex.slib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home-screen widgets. Index 0 is the list widget (SWidgetProvider itself, configure.callback);
 * index k > 0 is configure.extProviders[k - 1] drawn by configure.extCallbacks[k - 1], each
 * widget bound to one record. Bindings live in SharedPreferences: "i<appWidgetId>" holds the bound
 * record id (0 = none), "n<appWidgetId>" marks a new unbound widget that homeEnterCheck reports
 * once.
 */
public class SWidgets {
    private static final String TAG = "SWidgets";
    private static final boolean DEBUG = false;

    public static final String ACTION_PINNED = "com.velsadex.slib.ACTION_WIDGET_PINNED";
    public static final String EXTRA_INDEX = "com.velsadex.slib.EXTRA_WIDGET_INDEX";
    public static final String EXTRA_ITEM_ID = "com.velsadex.slib.EXTRA_WIDGET_ITEM_ID";

    public static final Configure configure = new Configure();

    public static class Configure {
        /** Opened by a tap on a widget's body. */
        public Class<?> mainClass;
        public Callback callback;
        public Class<?>[] extProviders;
        public Callback[] extCallbacks;
    }

    public interface Callback {
        /** Size-mapped layouts used on Android 12 and later, or null. */
        List<MappingLayout> getMappingLayouts();

        int getLayoutId();

        /** The view whose tap opens the app. */
        int getBodyResId();

        void onUpdate(RemoteViews views, Context context, int appWidgetId, String json);

        /** itemId: the record bound to the widget (0 for none and for the list widget). */
        void loadJson(Context context, int appWidgetId, int itemId, LoadJsonCallback cb);

        void onLoadFinished(Context context);

        void onClick(Context context, long itemId);
    }

    public interface LoadJsonCallback {
        void onDone(String json);
    }

    public interface HomeEnterCallback {
        void onEnter(int index, int appWidgetId, int itemId);
    }

    public static class MappingLayout {
        final int width;
        final int height;
        final int layoutResId;

        /** width and height in dp. */
        public MappingLayout(int width, int height, int layoutResId) {
            this.width = width;
            this.height = height;
            this.layoutResId = layoutResId;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("slib_widgets", Context.MODE_PRIVATE);
    }

    static Class<?> providerClass(int index) {
        return index == 0 ? SWidgetProvider.class : configure.extProviders[index - 1];
    }

    static Callback callback(int index) {
        if (index == 0) return configure.callback;
        Callback[] cbs = configure.extCallbacks;
        return (cbs != null && index - 1 < cbs.length) ? cbs[index - 1] : null;
    }

    /** The record bound to appWidgetId, 0 for none. */
    public static int itemId(Context context, int appWidgetId) {
        return prefs(context).getInt("i" + appWidgetId, 0);
    }

    /** Binds a record to a widget of the given index and redraws it. */
    public static void bind(Context context, int index, int appWidgetId, int itemId) {
        if (context == null || appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
        log("bind " + index + "/" + appWidgetId + " -> " + itemId);
        prefs(context).edit().putInt("i" + appWidgetId, itemId).remove("n" + appWidgetId).apply();
        update(context, index, new int[]{appWidgetId}, null);
    }

    static void forget(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor e = prefs(context).edit();
        for (int id : appWidgetIds) e.remove("i" + id).remove("n" + id);
        e.apply();
    }

    /** Refreshes the list widgets. */
    public static void notifyUpdate(Context context) {
        notifyUpdate(context, 0, 0);
    }

    /** Refreshes the widgets of that index bound to itemId; 0 (and index 0) refreshes them all. */
    public static void notifyUpdate(Context context, int index, int itemId) {
        refresh(context, index, itemId, null);
    }

    static void refresh(Context context, int index, int itemId, BroadcastReceiver.PendingResult pr) {
        AppWidgetManager m = context == null ? null : AppWidgetManager.getInstance(context);
        int[] ids = m == null ? null : m.getAppWidgetIds(new ComponentName(context, providerClass(index)));
        if (ids != null && index != 0 && itemId != 0) {
            int n = 0;
            for (int id : ids) if (itemId(context, id) == itemId) ids[n++] = id;
            ids = java.util.Arrays.copyOf(ids, n);
        }
        update(context, index, ids, pr);
    }

    /** Loads and draws the widgets; calls onLoadFinished once all are drawn. */
    static void update(Context context, int index, int[] ids, BroadcastReceiver.PendingResult pr) {
        Callback cb = callback(index);
        AppWidgetManager m = AppWidgetManager.getInstance(context);
        if (cb == null || m == null || ids == null || ids.length == 0) {
            if (pr != null) pr.finish();
            return;
        }
        SharedPreferences sp = prefs(context);
        int[] left = {ids.length};
        for (int id : ids) {
            if (index != 0 && !sp.contains("i" + id)) {
                // First seen and not bound (added from the launcher's widget list).
                sp.edit().putInt("i" + id, 0).putInt("n" + id, index).apply();
            }
            int itemId = index == 0 ? 0 : itemId(context, id);
            log("update " + index + "/" + id + " item " + itemId);
            cb.loadJson(context, id, itemId, json -> {
                m.updateAppWidget(id, makeViews(context, cb, index, id, json));
                if (--left[0] == 0) {
                    cb.onLoadFinished(context);
                    if (pr != null) pr.finish();
                }
            });
        }
    }

    private static RemoteViews makeViews(Context context, Callback cb, int index, int id, String json) {
        List<MappingLayout> mls = cb.getMappingLayouts();
        if (SBuild.isS() && mls != null && !mls.isEmpty()) {
            Map<SizeF, RemoteViews> map = new HashMap<>();
            for (MappingLayout ml : mls) {
                map.put(new SizeF(ml.width, ml.height), makeViews(context, cb, ml.layoutResId, index, id, json));
            }
            return new RemoteViews(map);
        }
        return makeViews(context, cb, cb.getLayoutId(), index, id, json);
    }

    private static RemoteViews makeViews(Context context, Callback cb, int layoutId, int index, int id, String json) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        if (configure.mainClass != null) {
            // A tap opens the app, which hands the widget to homeEnterCheck.
            Intent intent = new Intent(context, configure.mainClass)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(EXTRA_INDEX, index)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            views.setOnClickPendingIntent(cb.getBodyResId(), PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        cb.onUpdate(views, context, id, json);
        return views;
    }

    /** A broadcast that refreshes the widget appWidgetId of that index (0: all of them). */
    public static PendingIntent makeNotifyPendingIntent(Context context, int index, int appWidgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, providerClass(index));
        if (appWidgetId != 0) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        return PendingIntent.getBroadcast(context, appWidgetId == 0 ? -1 - index : appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reports once the widget whose tap opened host, else one newly added unbound widget:
     * cb(index, appWidgetId, bound record id or 0).
     */
    public static void homeEnterCheck(Activity host, HomeEnterCallback cb) {
        Intent intent = host.getIntent();
        SharedPreferences sp = prefs(host);
        int index = -1;
        int id = 0;
        if (intent != null && intent.hasExtra(EXTRA_INDEX)) {
            index = intent.getIntExtra(EXTRA_INDEX, 0);
            id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            intent.removeExtra(EXTRA_INDEX);
            sp.edit().remove("n" + id).apply();
        } else {
            for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
                if (e.getKey().startsWith("n")) {
                    index = (Integer) e.getValue();
                    id = Integer.parseInt(e.getKey().substring(1));
                    sp.edit().remove(e.getKey()).apply();
                    break;
                }
            }
        }
        Callback c = index < 0 ? null : callback(index);
        if (c == null) return;
        int itemId = index == 0 ? 0 : itemId(host, id);
        log("homeEnterCheck " + index + "/" + id + " item " + itemId);
        c.onClick(host, itemId);
        if (cb != null) cb.onEnter(index, id, itemId);
    }

    /** Asks the launcher to add the list widget. */
    public static void putOnDesktop(Activity host) {
        putOnDesktop(host, 0, 0);
    }

    /**
     * Asks the launcher to add a widget of that index bound to itemId; where the launcher can't,
     * explains the manual way.
     */
    public static void putOnDesktop(Activity host, int index, int itemId) {
        AppWidgetManager m = AppWidgetManager.getInstance(host);
        if (SBuild.isOreo() && m != null && m.isRequestPinAppWidgetSupported()) {
            Class<?> cls = providerClass(index);
            Intent intent = new Intent(ACTION_PINNED).setClass(host, cls).putExtra(EXTRA_ITEM_ID, itemId);
            // Mutable: the launcher adds the new widget's id.
            PendingIntent pi = PendingIntent.getBroadcast(host, 100 + index, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (SBuild.isS() ? PendingIntent.FLAG_MUTABLE : 0));
            if (m.requestPinAppWidget(new ComponentName(host, cls), null, pi)) return;
        }
        showOnDesktopFaq(host);
    }

    /** Explains how to add a widget from the home screen. */
    public static void showOnDesktopFaq(Activity host) {
        CharSequence app = host.getApplicationInfo().loadLabel(host.getPackageManager());
        new AlertDialog.Builder(host)
                .setTitle(R.string.slib_widget_faq_title)
                .setMessage(host.getString(R.string.slib_widget_faq_text, app))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
