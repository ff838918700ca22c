/*
 * Lets the user choose which record a home-screen widget shows, listing records page by page and
 * previewing the chosen one's background. The base class supplies the dialog and asks back for the
 * selected item's id and image, which come from mSelRecord. mSelRecord is set by a tap or, when
 * the first non-empty page loads with nothing chosen, defaults to that page's first record. Pages
 * are queried from DataController and wrapped as CardListView items.
 */
package com.pridator.countdays;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SWidgetBindDlgBase;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.list.SWidgetBindListView;

import java.util.ArrayList;
import java.util.List;

public class WidgetBindDlg extends SWidgetBindDlgBase {
    private static final String TAG = "WidgetBindDlg";
    private final static boolean DEBUG = false;

    private Record mSelRecord;

    @Override
    protected int getItemId() {
        // 0 while nothing has been selected.
        return mSelRecord == null ? 0 : mSelRecord.id;
    }

    @Override
    protected String getImageUri(int index) {
        // Only the picture widget's index uses an image, matching WidgetPickerDlg.
        switch (index) {
            case ItemPicWidgetProvider.ID:
                return mSelRecord == null ? null : mSelRecord.imageUri;
        }
        return null;
    }

    @Override
    protected void setupList(Dialog dialog, SWidgetBindListView list) {
        if (list == null) {
            return;
        }
        // Returns without wiring the list when there is no host, so no items are ever requested.
        SActivityBase host = (SActivityBase) getHost();
        if (host == null) {
            return;
        }

        list.setDefaultItemType(R.layout.item_record_sel_unit, this::itemViewOnUpdate);
        list.setItemClickCallback((index, obj) -> {
            CardListView.ItemData data = CardListView.getData(obj);
            if (data != null) {
                mSelRecord = data.rcd;
                updateBg(host, dialog);
            }
        });
        // Each page request from the list is answered by cardListLoad with the requested start and
        // count.
        list.setDataCallback(20, 5,
                (start, count, callback) -> cardListLoad(dialog, list, start, count, callback), null);
    }

    public void itemViewOnUpdate(View v, SListView.Item item, String cmd) {
        CardListView.itemViewOnUpdate(v, item, 0, true);
    }

    private void cardListLoad(Dialog dialog, SWidgetBindListView list, int start, int count, SListView.DataCallback callback) {
        SActivityBase host = (SActivityBase) getHost();
        if (host == null) {
            return;
        }
        DataController.major(host).queryRecords(0, false, start, count, data -> {
            // Applies only while nothing is selected. The first non-empty page preselects row 0
            // and its record, so a later page never overrides a tap.
            if (mSelRecord == null && data != null && !data.isEmpty()) {
                list.setSelected(0);
                mSelRecord = new Record(data.get(0));
                updateBg(host, dialog);
            }
            if (callback != null) {
                callback.onDataLoad(makeCardItems(data));
            }
        });
    }

    /**
     * Null records are skipped, so the result can be shorter than data. Null data yields an empty
     * list.
     */
    private List<SListView.Item> makeCardItems(List<Record> data) {
        List<SListView.Item> items = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                Record record = data.get(i);
                if (record != null) {
                    CardListView.ItemData itemData = new CardListView.ItemData(record);
                    items.add(new SListView.Item(itemData));
                }
            }
        }

        return items;
    }

    private void updateBg(SActivityBase host, Dialog dialog) {
        if (host == null || dialog == null) {
            return;
        }

        ImageView ivBg = dialog.findViewById(R.id.wbd_bg_iv_bg);
        View vMask = dialog.findViewById(R.id.wbd_bg_v_mask);

        // With no selection, the background image and mask are hidden. Otherwise both are shown
        // and the record draws its image into ivBg.
        if (mSelRecord == null) {
            ivBg.setVisibility(View.GONE);
            vMask.setVisibility(View.GONE);
            return;
        }

        ivBg.setVisibility(View.VISIBLE);
        vMask.setVisibility(View.VISIBLE);
        mSelRecord.showBgImage(ivBg, false);
    }

    public static void showDialog(SActivityBase host, int widgetIndex, int appWidgetId) {
        showDialog(WidgetBindDlg.class, host, widgetIndex, appWidgetId);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
