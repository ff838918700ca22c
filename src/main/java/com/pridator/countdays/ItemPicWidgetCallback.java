/*
 * Renders the picture-style ItemPic widget for one record and loads its data. loadJson fetches the
 * bound record's widget JSON, or an empty string when the record is missing, for the callback.
 * onUpdate parses that JSON and shows one of three states: a protected notice, an empty prompt, or
 * the content. The content state adds a background image and a mask layer over the title, date and
 * day count. Configs.load runs before the protection flags are read, and protection overrides any
 * parsed data.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SWidgets;

import java.util.List;

public class ItemPicWidgetCallback implements SWidgets.Callback {
    private static final String TAG = "ItemPicWidgetCallback";
    private static final boolean DEBUG = false;

    @Override
    public List<SWidgets.MappingLayout> getMappingLayouts() {
        // There are no size mappings for this widget, so this always returns null and only
        // getLayoutId's layout is supplied.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_layout_item_pic;
    }

    @Override
    public int getBodyResId() {
        // The body is the framework's background id, not a layout-specific id like the one the
        // block widget uses.
        return android.R.id.background;
    }

    @Override
    public void onUpdate(RemoteViews views, Context context, int widgetId, String json) {
        log("trace PIC onUpdate: " + widgetId);
        // A null views or context leaves the widget unchanged.
        if ((views == null) || (context == null))
            return;

        Configs.load(context);
        // Null or empty JSON, including the empty string loadJson sends for a missing record,
        // gives the empty state.
        Record.WidgetData wd = (json != null) && !json.isEmpty() ? Record.getWidgetData(json) : null;
        // The refresh intent is set only when data parsed and is tagged with
        // ItemPicWidgetProvider.ID (3) and this widget id.
        if (wd != null)
            views.setOnClickPendingIntent(R.id.wdg_pic_iv_refresh, SWidgets.makeNotifyPendingIntent(context, ItemPicWidgetProvider.ID, widgetId));
        // In the protected state the background image and mask are hidden as well, so no record
        // picture shows through.
        if (Configs.needPasswordProtection() && Configs.needProtectWidgets()) {
            views.setViewVisibility(R.id.wdg_pic_lay_info, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_pic_lay_content, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_iv_refresh, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_iv_bg, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_lay_mask, View.INVISIBLE);
            views.setTextViewText(R.id.wdg_pic_tv_info, context.getString(R.string.slib_password_protecting).replace("\n", ""));
            views.setImageViewResource(R.id.wdg_pic_iv_info, R.drawable.img_widget_protected_b);
        } else if (wd == null) {
            // With no data, the info layer prompts the user and every record-related layer stays
            // hidden.
            views.setViewVisibility(R.id.wdg_pic_lay_info, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_pic_lay_content, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_iv_refresh, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_iv_bg, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_lay_mask, View.INVISIBLE);
            views.setTextViewText(R.id.wdg_pic_tv_info, context.getString(R.string.widget_empty));
            views.setImageViewResource(R.id.wdg_pic_iv_info, R.drawable.img_widget_click_b);
        } else {
            views.setViewVisibility(R.id.wdg_pic_lay_info, View.INVISIBLE);
            views.setViewVisibility(R.id.wdg_pic_lay_content, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_pic_iv_refresh, View.VISIBLE);
            // The background and mask become visible only here, together with the content they sit
            // behind.
            views.setViewVisibility(R.id.wdg_pic_iv_bg, View.VISIBLE);
            views.setViewVisibility(R.id.wdg_pic_lay_mask, View.VISIBLE);
            views.setTextViewText(R.id.wdg_pic_tv_title, wd.title);
            views.setTextViewText(R.id.wdg_pic_tv_date, wd.date);
            // The record's picture is drawn into the background view with the sizes 960 and 500
            // passed to Record.showBgImage.
            Record.showBgImage(views, context, wd, R.id.wdg_pic_iv_bg, 960, 500);
            Record.showDays(views, wd, R.id.wdg_pic_tv_days1, R.id.wdg_pic_tv_days2, R.id.wdg_pic_tv_days3, R.id.wdg_pic_tv_u1, R.id.wdg_pic_tv_u2, R.id.wdg_pic_tv_u3);
        }
    }

    @Override
    public void loadJson(Context context, int appWidgetId, int id, SWidgets.LoadJsonCallback callback) {
        log("trace loadJson ----- " + appWidgetId + " and " + id);
        // The widget JSON is built inside the query's result lambda. A null record yields an empty
        // string.
        DataController.major(context).queryWidgetRecord(id, record -> {
            String json = (record != null) ? record.getWidgetJson(context, 4) : "";
            if (callback != null)
                callback.onDone(json);
        });
    }

    @Override
    public void onLoadFinished(Context context) {
        // Loading the widget data also triggers the notification check.
        DataController.checkForNotification(context);
    }

    @Override
    public void onClick(Context context, long itemId) {
        // Taps are only logged. Refresh goes through the pending intent set in onUpdate.
        log("trace onClick: " + itemId);
    }

    private static void log(String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
