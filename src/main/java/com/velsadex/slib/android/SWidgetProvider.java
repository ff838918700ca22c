package com.velsadex.slib.android;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Home-screen widget provider. This class itself serves the list widget (index 0, drawn by
 * SWidgets.configure.callback); subclasses return their index from id() and are drawn by
 * SWidgets.configure.extCallbacks[id() - 1].
 */
public class SWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "SWidgetProvider";
    private static final boolean DEBUG = false;

    /** The provider index. */
    public int id() {
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SWidgets.ACTION_PINNED.equals(action)) {
            // The launcher added the widget asked for by SWidgets.putOnDesktop: bind its record.
            SWidgets.bind(context, id(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
                    intent.getIntExtra(SWidgets.EXTRA_ITEM_ID, 0));
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            // A refresh tap without ids refreshes every widget of this provider.
            SWidgets.refresh(context, id(), 0, goAsync());
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SWidgets.update(context, id(), appWidgetIds, goAsync());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SWidgets.forget(context, appWidgetIds);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
