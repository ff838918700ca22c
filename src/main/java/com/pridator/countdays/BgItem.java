/*
 * A list row that shows a background image thumbnail with an icon overlay and reports taps to a
 * registered handler. The constructor picks one of two view types, getLayoutResMap maps each type
 * to its layout, and setupView binds the fields into the inflated view. select and unSelect only
 * change the icon background field, so a view shows the change only after setupView runs again.
 */
package com.pridator.countdays;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.widget.listview.SListViewItem;

class BgItem extends SListViewItem {
    private static final String TAG = "BgItem";
    private static final boolean DEBUG = false;

    static final int ITEM_TYPE_NORMAL = 1;
    static final int ITEM_TYPE_MARGIN = 2;


    interface EventHandler {
        void onClick(BgItem item, View v);
    }

    int imageId;
    String imageUri;
    int iconResId;
    int iconBgResId;

    private EventHandler mEventHandler;

    static SparseIntArray getLayoutResMap() {
        SparseIntArray m = new SparseIntArray();
        m.put(ITEM_TYPE_NORMAL, R.layout.item_bg_unit);
        m.put(ITEM_TYPE_MARGIN, R.layout.item_bg_margin);
        return m;
    }

    /**
     * Any view type other than ITEM_TYPE_MARGIN falls back to ITEM_TYPE_NORMAL, so a value such as
     * 7 yields a normal row. The item starts with imageId -1 and an empty imageUri until the
     * caller assigns them.
     */
    BgItem(int viewType) {
        if (viewType == ITEM_TYPE_MARGIN) {
            ViewType = ITEM_TYPE_MARGIN;
        } else {
            ViewType = ITEM_TYPE_NORMAL;
        }
        imageId = -1;
        imageUri = "";
    }

    @Override
    protected void setupView(View v) {
        if (v == null) {
            return;
        }

        View vItem = v.findViewById(R.id.item_lay_item);
        // When the inflated view has no item_lay_item, nothing else is bound: the image and icon
        // steps below are skipped too.
        if (vItem == null) {
            return;
        }

        vItem.setOnClickListener((view) -> {
            if (mEventHandler != null) {
                // The handler receives the whole row view v, not the tapped child view.
                mEventHandler.onClick(this, v);
            }
        });

        ImageView ivBg = v.findViewById(R.id.item_iv_bg);
        if (ivBg != null) {
            Record.showBgSmallImage(ivBg, imageId, imageUri);
        }

        ImageView ivIcon = v.findViewById(R.id.item_iv_icon);
        if (ivIcon != null) {
            ivIcon.setImageResource(iconResId);
            ivIcon.setBackgroundResource(iconBgResId);
        }
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    void select() {
        iconBgResId = R.drawable.xml_sel_pic;
    }

    void unSelect() {
        iconBgResId = 0;
    }

    private static void log(String msg) {
    }
}
