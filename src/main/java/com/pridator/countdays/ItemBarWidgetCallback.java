package com.pridator.countdays;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SWidgets;

import java.util.List;

/**
 * Renders the bar widget, one row in the shape of a list-widget row, in the block widget's three
 * states: protected, empty, or showing its record.
 */
public class ItemBarWidgetCallback implements SWidgets.Callback {
    private static final String TAG = "ItemBarWidgetCallback";
    private static final boolean DEBUG = false;

    @Override
    public List<SWidgets.MappingLayout> getMappingLayouts() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_layout_item_bar;
    }

    @Override
    public int getBodyResId() {
        return R.id.wdg_bar_lay_body;
    }

    @Override
    public void onUpdate(RemoteViews views, Context context, int widgetId, String json) {
        log("trace BAR onUpdate: " + widgetId);
        if ((views == null) || (context == null))
            return;

        Configs.load(context);
        Record.WidgetData wd = (json != null) && !json.isEmpty() ? Record.getWidgetData(json) : null;
        if (wd != null)
            views.setOnClickPendingIntent(R.id.wdg_bar_iv_refresh, SWidgets.makeNotifyPendingIntent(context, ItemBarWidgetProvider.ID, widgetId));
        // Protection wins over data, so a locked widget never shows the record.
        boolean locked = Configs.needPasswordProtection() && Configs.needProtectWidgets();
        boolean content = !locked && wd != null;
        views.setViewVisibility(R.id.wdg_bar_lay_info, content ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.wdg_bar_lay_content, content ? View.VISIBLE : View.INVISIBLE);
        views.setViewVisibility(R.id.wdg_bar_iv_refresh, content ? View.VISIBLE : View.INVISIBLE);
        if (locked) {
            views.setTextViewText(R.id.wdg_bar_tv_info, context.getString(R.string.slib_password_protecting).replace("\n", ""));
            views.setImageViewResource(R.id.wdg_bar_iv_info, R.drawable.img_widget_protected_b);
        } else if (wd == null) {
            views.setTextViewText(R.id.wdg_bar_tv_info, context.getString(R.string.widget_empty));
            views.setImageViewResource(R.id.wdg_bar_iv_info, R.drawable.img_widget_click_b);
        } else {
            views.setTextViewText(R.id.wdg_bar_tv_title, wd.title);
            views.setTextViewText(R.id.wdg_bar_tv_date, wd.date);
            Record.showDays(views, wd, R.id.wdg_bar_tv_days1, R.id.wdg_bar_tv_days2, R.id.wdg_bar_tv_days3, R.id.wdg_bar_tv_u1, R.id.wdg_bar_tv_u2, R.id.wdg_bar_tv_u3);
        }
    }

    @Override
    public void loadJson(Context context, int appWidgetId, int id, SWidgets.LoadJsonCallback callback) {
        log("trace loadJson ----- " + appWidgetId + " and " + id);
        DataController.major(context).queryWidgetRecord(id, record -> {
            // A missing or archived record gives "", which onUpdate shows as the empty state.
            String json = (record != null) ? record.getWidgetJson(context, 4) : "";
            if (callback != null)
                callback.onDone(json);
        });
    }

    @Override
    public void onLoadFinished(Context context) {
        DataController.checkForNotification(context);
    }

    @Override
    public void onClick(Context context, long itemId) {
        log("trace onClick: " + itemId);
    }

    private static void log(String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
