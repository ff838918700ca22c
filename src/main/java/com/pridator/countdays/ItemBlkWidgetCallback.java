/*
 * Renders one record's home-screen widget for the ItemBlk widget type and loads the data it shows.
 * loadJson looks up the record bound to the widget and passes its widget JSON to the callback, or
 * an empty string when there is no record. onUpdate then parses that JSON and shows one of three
 * states: a password-protected notice, an empty prompt, or the record's title, date and day count.
 * onUpdate reads the protection flags only after Configs.load, so the settings must load before
 * the state is chosen.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SWidgets;

import java.util.ArrayList;
import java.util.List;

public class ItemBlkWidgetCallback implements SWidgets.Callback {
    private static final String TAG = "ItemBlkWidgetCallback";
    private static final boolean DEBUG = false;

    @Override
    public List<SWidgets.MappingLayout> getMappingLayouts() {
        // Two layout mappings are built only when SBuild.isS() is true: the numbers (100, 136) go
        // with the min layout and (100, 180) with the full layout. Otherwise the method returns
        // null.
        if (SBuild.isS()) {
            List<SWidgets.MappingLayout> layouts = new ArrayList<>();

            layouts.add(new SWidgets.MappingLayout(100, 136, R.layout.widget_layout_item_blk_min));
            layouts.add(new SWidgets.MappingLayout(100, 180, R.layout.widget_layout_item_blk));

            return layouts;
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_layout_item_blk;
    }

    @Override
    public int getBodyResId() {
        return R.id.wdg_blk_lay_body;
    }

    @Override
    public void onUpdate(RemoteViews views, Context context, int widgetId, String json) {
        log("trace BLK onUpdate: " + widgetId);
        // A null views or context returns before any view is touched, so the widget keeps whatever
        // it showed before.
        if ((views == null) || (context == null))
            return;

        // Settings are loaded first so the two protection checks below read the stored values.
        Configs.load(context);
        // A null or empty json skips parsing and gives the empty state. The empty string that
        // loadJson sends when no record exists ends up here.
        Record.WidgetData wd = (json != null) && !json.isEmpty() ? Record.getWidgetData(json) : null;
        // The refresh tap is wired only when data parsed. It carries ItemBlkWidgetProvider.ID (2)
        // and this widget's id.
        if (wd != null)
            views.setOnClickPendingIntent(R.id.wdg_blk_iv_refresh, SWidgets.makeNotifyPendingIntent(context, ItemBlkWidgetProvider.ID, widgetId));
        // Protection wins over data: even with a parsed record, the content layer and refresh
        // button are hidden.
        if (Configs.needPasswordProtection() && Configs.needProtectWidgets()) {
            views.setViewVisibility(R.id.wdg_blk_lay_info, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_blk_lay_content, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_blk_iv_refresh, View.INVISIBLE);
            // Line breaks in the shared string are removed before it is shown on the widget.
            views.setTextViewText(R.id.wdg_blk_tv_info, context.getString(R.string.slib_password_protecting).replace("\n", ""));
            views.setImageViewResource(R.id.wdg_blk_iv_info, R.drawable.img_widget_protected_b);
        } else if (wd == null) {
            views.setViewVisibility(R.id.wdg_blk_lay_info, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_blk_lay_content, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_blk_iv_refresh, View.INVISIBLE);
            views.setTextViewText(R.id.wdg_blk_tv_info, context.getString(R.string.widget_empty));
            views.setImageViewResource(R.id.wdg_blk_iv_info, R.drawable.img_widget_click_b);
        } else {
            views.setViewVisibility(R.id.wdg_blk_lay_info, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_blk_lay_content, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_blk_iv_refresh, View.VISIBLE);
            views.setTextViewText(R.id.wdg_blk_tv_title, wd.title);
            views.setTextViewText(R.id.wdg_blk_tv_date, wd.date);
            // The count goes into three digit views and three matching unit views.
            Record.showDays(views, wd, R.id.wdg_blk_tv_days1, R.id.wdg_blk_tv_days2, R.id.wdg_blk_tv_days3, R.id.wdg_blk_tv_u1, R.id.wdg_blk_tv_u2, R.id.wdg_blk_tv_u3);
        }
    }

    @Override
    public void loadJson(Context context, int appWidgetId, int id, SWidgets.LoadJsonCallback callback) {
        log("trace loadJson ----- " + appWidgetId + " and " + id);
        // The record is looked up by the bound item id, and its JSON reaches the callback from
        // inside the query's result lambda.
        DataController.major(context).queryWidgetRecord(id, record -> {
            String json = (record != null) ? record.getWidgetJson(context, 4) : "";
            // A null callback means the JSON is built and then dropped.
            if (callback != null)
                callback.onDone(json);
        });
    }

    @Override
    public void onLoadFinished(Context context) {
        // After widget data loads, notifications are checked again.
        DataController.checkForNotification(context);
    }

    @Override
    public void onClick(Context context, long itemId) {
        // Taps are only logged here. The refresh button uses the pending intent set in onUpdate.
        log("trace onClick: " + itemId);
    }

    private static void log(String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
