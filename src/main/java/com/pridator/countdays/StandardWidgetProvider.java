/*
 * Draws the home-screen countdown widget. Each refresh, from the framework's onUpdate or from any
 * broadcast reaching onReceive, reloads Configs and builds one RemoteViews that is applied to all
 * the given widget ids. The layout depends on password protection and on whether a widget title is
 * stored. The day count is filled in only when a title remains. Tapping the widget body opens
 * MainActivity.
 */
package com.pridator.countdays;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SBuild;

public class StandardWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "StandardWidgetProvider";
    private static final boolean DEBUG = BuildConfig.DEBUG && false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log("onUpdate");
        // Passes null extras, because only the onReceive path supplies a broadcast's extras, and
        // those are only logged.
        onUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    private void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle extras) {
        // Any exception while building or pushing the views is caught and logged, so a failure
        // ends this refresh without leaving the receiver.
        try {
            log("extras: " + ((extras == null) ? "" : extras.toString()));
            appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private RemoteViews getRemoteViews(Context context) {
        RemoteViews views;
        String title;
        int depoch, method, pattern, layout_id;

        Configs.load(context);
        title = Configs.getWidget1Title();
        // Password protection takes priority: the title is cleared, so the day-count block below
        // is skipped and no event title shows.
        if (Configs.needPasswordProtection()) {
            layout_id = R.layout.widget_pass_prot;
            title = null;
        } else {
            // A null or empty title selects the no-record layout. For example, title "" gives
            // widget_no_record and no day count.
            if (title == null || title.isEmpty())
                layout_id = R.layout.widget_no_record;
            else
                layout_id = R.layout.widget_standard;
        }

        views = new RemoteViews(context.getPackageName(), layout_id);

        // True only for the standard layout, since the other two branches leave the title null or
        // empty.
        if (title != null && !title.isEmpty()) {
            depoch = Configs.getWidget1Depoch();
            method = Configs.getWidget1Method();
            pattern = Configs.getWidget1Pattern();
            views.setTextViewText(R.id.wdg_std_tv_title, title);
            // Passes the stored depoch, method and pattern, plus the six view ids that receive the
            // day digits and units.
            Record.showDays(0, views, context, depoch, method, pattern,
                    R.id.wdg_std_tv_days1, R.id.wdg_std_tv_days2, R.id.wdg_std_tv_days3,
                    R.id.wdg_std_tv_u1, R.id.wdg_std_tv_u2, R.id.wdg_std_tv_unit);
        }

        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        // On Marshmallow and later the intent is created immutable. Earlier versions use
        // FLAG_UPDATE_CURRENT instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10401, intent,
                SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.wdg_std_lay_body, pendingIntent);

        return views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive");
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Looks up every instance of this provider, so any broadcast delivered here refreshes all
        // placed widgets.
        ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = awm.getAppWidgetIds(cn);
        onUpdate(context, awm, appWidgetIds, intent.getExtras());
        // The base class then dispatches standard widget actions, which can call onUpdate again.
        super.onReceive(context, intent);
    }

    private static void log(String msg) {
    }
}
