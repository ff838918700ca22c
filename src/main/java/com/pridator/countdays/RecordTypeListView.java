/*
 * Lists record types in two modes chosen by setSelIconRes. With a non-zero selection icon, only
 * the selected row shows that icon and every row is selectable. With 0, the selected row gets an
 * accent background, each row shows its own iconRes, and rows that carry an iconRes cannot be
 * selected. ItemData pairs a RecordType with that per-row icon.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.list.SListView;

public class RecordTypeListView extends SListView {
    private static final boolean DEBUG = false;
    private static final String TAG = "RecordTypeListView";

    /**
     * iconRes 0 means the row has no icon of its own, which also keeps it selectable in mode 0.
     */
    public static class ItemData {
        final RecordType rt;
        final int iconRes;

        public ItemData(RecordType rt) {
            this.rt = rt;
            iconRes = 0;
        }

        public ItemData(RecordType rt, int iconRes) {
            this.rt = rt;
            this.iconRes = iconRes;
        }
    }

    private int mSelIconRes = 0;

    public RecordTypeListView(Context context) {
        this(context, null);
    }

    public RecordTypeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTypeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        log("init");
        setDefaultItemType(R.layout.item_type_unit);
    }

    /**
     * A null item is drawn as unselected with no data: the background and icon are cleared (color
     * 0, resId 0) and the name text is left as it was.
     */
    @Override
    protected void itemViewOnUpdate(View itemView, Item item, String cmd) {
        log("itemViewOnUpdate");
        if (itemView == null) return;

        ItemData data = null;
        boolean isSelected = false;
        if (item != null) {
            data = item.getData(ItemData.class);
            isSelected = item.isSelected();
        }
        // Example: a selected row in mode 0 gets colorAccentMaskLight; in icon mode the background
        // stays 0 and the selection icon marks it instead.
        int bgColor = 0;
        if (isSelected && mSelIconRes == 0)
            bgColor = ContextCompat.getColor(itemView.getContext(), R.color.colorAccentMaskLight);
        View layItem = itemView.findViewById(R.id.item_lay_item);
        if (layItem != null) {
            layItem.setBackgroundColor(bgColor);
        }
        TextView tvName = itemView.findViewById(R.id.item_tv_name);
        if (tvName != null) {
            if (data != null && data.rt != null)
                tvName.setText(data.rt.name);
        }
        ImageView ivIcon = itemView.findViewById(R.id.item_iv_icon);
        int resId = 0;
        // In icon mode unselected rows get resId 0, which clears any image left from a recycled
        // view.
        if (mSelIconRes == 0) {
            if (data != null) resId = data.iconRes;
        } else {
            if (isSelected) {
                resId = mSelIconRes;
            }
        }
        if (ivIcon != null) ivIcon.setImageResource(resId);
    }

    /**
     * Example: RtManageDialog passes img_next_g with mode 0, so every one of its rows returns
     * false here and never becomes selected.
     */
    @Override
    protected boolean selectable(int position, Item item) {
        ItemData data = getData(item);
        int iconRes = 0;
        if (data != null) iconRes = data.iconRes;
        if (mSelIconRes == 0 && iconRes != 0) {
            log("Not selectable");
            return false;
        }
        return true;
    }

    void setSelIconRes(int selIconRes) {
        mSelIconRes = selIconRes;
    }

    /**
     * Returns null for a null item, so callers must check the result.
     */
    ItemData getData(Item item) {
        if (item == null) return null;
        return item.getData(ItemData.class);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
