/*
 * Horizontal list of background thumbnails for the background picker. Position zero is a margin
 * spacer item with no data, and the other items carry an ItemData holding either a built-in image
 * index or an image uri. The static newItem factories build these items. itemViewOnUpdate draws
 * each thumbnail through Record and marks the selected item with a highlight drawable.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.list.SListView;

public class BgListView extends SListView {
    private static final String TAG = "BgListView";
    private static final boolean DEBUG = false;

    private static final int ITEM_TYPE_MARGIN = 1;

    /**
     * Identifies one background: imageId is a built-in index, or -1 when imageUri names a picked
     * image instead.
     */
    public static class ItemData {
        final int imageId;
        final String imageUri;

        public ItemData(int imageId, String imageUri) {
            this.imageId = imageId;
            this.imageUri = imageUri;
        }
    }

    public BgListView(Context context) {
        this(context, null);
    }

    public BgListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        log("init");
        addItemType(ITEM_TYPE_MARGIN, R.layout.item_bg_margin, null);
        setDefaultItemType(R.layout.item_bg_unit);
    }

    @Override
    protected boolean isVertical() {
        return false;
    }

    @Override
    protected void itemViewOnUpdate(View v, Item item, String cmd) {
        log("itemViewOnUpdate");

        if (v == null) {
            return;
        }

        ItemData data = null;
        boolean isSel = false;
        if (item != null) {
            data = item.getData(ItemData.class);
            isSel = item.isSelected();
        }

        // The thumbnail is reloaded only when cmdNone reports no command; every update, command or
        // not, refreshes the selection frame below.
        if (cmdNone(cmd)) {
            final ImageView ivBg = v.findViewById(R.id.item_iv_bg);
            if (ivBg != null) {
                Record.showBgSmallImage(ivBg, data.imageId, data.imageUri);
            }
        }

        final ImageView ivIcon = v.findViewById(R.id.item_iv_icon);
        if (ivIcon != null) {
            // Resource 0 clears the background, so only the selected item shows the xml_sel_pic
            // frame.
            ivIcon.setBackgroundResource(isSel ? R.drawable.xml_sel_pic : 0);
        }
    }

    @Override
    protected boolean selectable(int position, Item item) {
        // The margin item can never be selected; a null item is let through.
        return item == null || (!item.typeIs(ITEM_TYPE_MARGIN));
    }

    /*
        IO
    */
    static Item newItem() {
        return new Item(ITEM_TYPE_MARGIN, null);
    }

    static Item newItem(String uri) {
        // -1 marks a uri-based item, matching BgSelActivity, which sends the uri back only for a
        // negative id.
        ItemData data = new ItemData(-1, uri);
        return new Item(data);
    }

    static Item newItem(int id) {
        // Built-in items carry an empty uri rather than null.
        ItemData data = new ItemData(id, "");
        return new Item(data);
    }

    ItemData getData(Item item) {
        if (item == null) {
            return null;
        } else {
            return item.getData(ItemData.class);
        }
    }

    private static void log(String msg) {}
}
