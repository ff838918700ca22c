/*
 * Registers this app's widget behaviour with the SWidgets library: the main activity class, a
 * callback for the standard widget, and three extra providers with three callbacks listed in the
 * same order. For the standard widget, loadJson queries the widget record list and serializes it
 * to JSON. onUpdate parses that JSON into a RemoteViews with up to three record rows, an update
 * time and refresh clicks. When password protection or empty data applies, the rows are replaced
 * by an info panel.
 */
package com.pridator.countdays;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;

import java.util.List;

public class WidgetConfigures {
    private final static String TAG = "WidgetConfigures";
    private final static boolean DEBUG = false;

    /**
     * View ids for the three row slots a, b and c in the standard layout. onUpdate fills slot i
     * from item i, so at most three records are shown.
     */
    private final static ItemBarElements[] ITEM_BAR_ELEMENTS = {
        new ItemBarElements(
            R.id.wdg_std_lay_unit_a,
            R.id.wdg_std_tv_title_a,
            R.id.wdg_std_tv_date_a,
            R.id.wdg_std_tv_days1_a,
            R.id.wdg_std_tv_days2_a,
            R.id.wdg_std_tv_days3_a,
            R.id.wdg_std_tv_u1_a,
            R.id.wdg_std_tv_u2_a,
            R.id.wdg_std_tv_u3_a),
        new ItemBarElements(
            R.id.wdg_std_lay_unit_b,
            R.id.wdg_std_tv_title_b,
            R.id.wdg_std_tv_date_b,
            R.id.wdg_std_tv_days1_b,
            R.id.wdg_std_tv_days2_b,
            R.id.wdg_std_tv_days3_b,
            R.id.wdg_std_tv_u1_b,
            R.id.wdg_std_tv_u2_b,
            R.id.wdg_std_tv_u3_b),
        new ItemBarElements(
            R.id.wdg_std_lay_unit_c,
            R.id.wdg_std_tv_title_c,
            R.id.wdg_std_tv_date_c,
            R.id.wdg_std_tv_days1_c,
            R.id.wdg_std_tv_days2_c,
            R.id.wdg_std_tv_days3_c,
            R.id.wdg_std_tv_u1_c,
            R.id.wdg_std_tv_u2_c,
            R.id.wdg_std_tv_u3_c)
    };

    public static void init() {
        SWidgets.configure.mainClass = MainActivity.class;
        SWidgets.configure.callback = new SWidgets.Callback() {
            @Override
            public void loadJson(Context context, int appWidgetId, int itemId, SWidgets.LoadJsonCallback jsonCallback) {
                // appWidgetId and itemId are not used, so each standard widget gets the same list.
                // A null result is sent on as an empty JSON array.
                DataController.major(context).queryWidgetRecordList(data -> {
                    String json;
                    if (data != null) {
                        json = Record.getWidgetListJson(context, data);
                    }
                    else {
                        json = "[]";
                    }

                    if (jsonCallback != null) {
                        jsonCallback.onDone(json);
                    }
                });
            }

            @Override
            public void onLoadFinished(Context context) {
                DataController.checkForNotification(context);
            }

            @Override
            public void onClick(Context context, long itemId) {
                if (DEBUG) {
                    Log.d(TAG, "trace onClick: " + itemId);
                }
            }

            @Override
            public void onUpdate(RemoteViews views, Context context, int appWidgetId, String json) {
                if (DEBUG) {
                    Log.d(TAG, "trace STD onUpdate: " + appWidgetId);
                }

                if (views == null || context == null) {
                    return;
                }

                // Settings are loaded before the protection checks below read them.
                Configs.load(context);

                Record.WidgetListData widgetListData = null;
                // A null or empty string leaves widgetListData null. That skips the time line and,
                // unless protection applies, leads to the empty message.
                if (json != null && !json.isEmpty()) {
                    widgetListData = Record.getWidgetListData(json);
                }

                if (widgetListData != null) {
                    // Replaces each X in the string with the short time of the data's timestamp.
                    views.setTextViewText(R.id.wdg_std_tv_upd,
                            context.getString(R.string.slib_updated_at_x).replace("X",
                                    STimestamp.getShortTimeString(widgetListData.timestamp, false)));

                    // The same pending intent is bound to both the time text and the refresh icon.
                    PendingIntent pi = SWidgets.makeNotifyPendingIntent(context, 0, 0);
                    views.setOnClickPendingIntent(R.id.wdg_std_tv_upd, pi);
                    views.setOnClickPendingIntent(R.id.wdg_std_iv_refresh, pi);
                }

                // Both settings must be on. Then the three row slots are hidden and the info panel
                // shows the protection text with its line breaks removed, whatever the data holds.
                if (Configs.needPasswordProtection() && Configs.needProtectWidgets()) {
                    views.setViewVisibility(R.id.wdg_std_lay_info, View.VISIBLE);
                    views.setViewVisibility(R.id.wdg_std_lay_unit_a, View.GONE);
                    views.setViewVisibility(R.id.wdg_std_lay_unit_b, View.GONE);
                    views.setViewVisibility(R.id.wdg_std_lay_unit_c, View.GONE);
                    views.setTextViewText(R.id.wdg_std_tv_info, context.getString(R.string.slib_password_protecting).replace("\n", ""));
                    views.setImageViewResource(R.id.wdg_std_iv_info, R.drawable.img_widget_protected);
                }
                else {
                    if (widgetListData != null && widgetListData.items != null && widgetListData.items.length > 0) {
                        views.setViewVisibility(R.id.wdg_std_lay_info, View.GONE);

                        // Example: with two items, slots a and b are filled and slot c becomes
                        // INVISIBLE, keeping its space. A null entry also makes its slot
                        // invisible.
                        for (int i = 0; i < ITEM_BAR_ELEMENTS.length; i ++) {
                            Record.WidgetData item = null;
                            if (i < widgetListData.items.length) {
                                item = widgetListData.items[i];
                            }
                            ItemBarElements e = ITEM_BAR_ELEMENTS[i];
                            if (item != null) {
                                views.setViewVisibility(e.item, View.VISIBLE);
                                views.setTextViewText(e.title, item.title);
                                views.setTextViewText(e.date, item.date);
                                Record.showDays(views, item, e.days1, e.days2, e.days3, e.unit1, e.unit2, e.unit3);
                            }
                            else {
                                views.setViewVisibility(e.item, View.INVISIBLE);
                            }
                        }
                    }
                    else {
                        // No items: the row slots are GONE and the info panel shows the empty
                        // message with a click icon.
                        views.setViewVisibility(R.id.wdg_std_lay_info, View.VISIBLE);
                        views.setViewVisibility(R.id.wdg_std_lay_unit_a, View.GONE);
                        views.setViewVisibility(R.id.wdg_std_lay_unit_b, View.GONE);
                        views.setViewVisibility(R.id.wdg_std_lay_unit_c, View.GONE);
                        views.setTextViewText(R.id.wdg_std_tv_info, context.getString(R.string.widget_empty));
                        views.setImageViewResource(R.id.wdg_std_iv_info, R.drawable.img_widget_click);
                    }
                }
            }

            @Override
            public int getBodyResId() {
                return android.R.id.background;
            }

            @Override
            public int getLayoutId() {
                return R.layout.widget_layout_standard;
            }

            @Override
            public List<SWidgets.MappingLayout> getMappingLayouts() {
                return null;
            }
        };

        // Three providers here and three callbacks below, listed in the same order: bar, block,
        // picture.
        SWidgets.configure.extProviders = new Class[]{
                ItemBarWidgetProvider.class,
                ItemBlkWidgetProvider.class,
                ItemPicWidgetProvider.class
        };

        SWidgets.configure.extCallbacks = new SWidgets.Callback[] {
                new ItemBarWidgetCallback(),
                new ItemBlkWidgetCallback(),
                new ItemPicWidgetCallback()
        };
    }

    /**
     * Holds the nine view ids of one row slot: the container, title and date, plus three day-count
     * views and three unit views that onUpdate passes to Record.showDays in that order.
     */
    static final class ItemBarElements {
        int item;
        int title;
        int date;
        int days1;
        int days2;
        int days3;
        int unit1;
        int unit2;
        int unit3;

        ItemBarElements(int itemId, int titleId, int dateId, int days1Id, int days2Id, int days3Id, int u1Id, int u2Id, int u3Id) {
            item = itemId;
            title = titleId;
            date = dateId;
            days1 = days1Id;
            days2 = days2Id;
            days3 = days3Id;
            unit1 = u1Id;
            unit2 = u2Id;
            unit3 = u3Id;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
