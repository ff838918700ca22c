/*
 * List of record cards with a default unit layout, a big layout, an archived layout and a tail
 * margin item. The static itemViewOnUpdate draws every card. It reads the Record from the item's
 * ItemData, toggles the selection and pinned markers, colours the title and date, and hands the
 * day and unit fields to Record.showDays. Because it is static and takes a forced method and a
 * sleep-mode flag, it can be called on views outside this list as well.
 */
package com.pridator.countdays;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.list.SListView;

public class CardListView extends SListView {
    private static final String TAG = "CardListView";
    private static final boolean DEBUG = false;

    static final int ITEM_TYPE_BIG = 1;
    static final int ITEM_TYPE_ARCHIVED = 2;

    public static class ItemData {
        Record rcd;

        public ItemData(Record rcd) {
            this.rcd = rcd;
        }
    }

    public CardListView(Context context) {
        this(context, null);
    }

    public CardListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setDefaultItemType(R.layout.item_record_unit);
        setTailMarginItemType(R.layout.item_record_tail_margin);
        addItemType(ITEM_TYPE_BIG, R.layout.item_record_big, this::bigItemViewOnUpdate);
        addItemType(ITEM_TYPE_ARCHIVED, R.layout.item_record_archived, this::itemViewOnUpdate);
    }

    @Override
    protected void itemViewOnUpdate(View v, Item item, String cmd) {
        // The default and archived layouts pass forcedMethod 0; the big layout passes 1 through
        // bigItemViewOnUpdate. Neither list path uses sleep mode.
        itemViewOnUpdate(v, item, 0, false);
    }

    private void bigItemViewOnUpdate(View v, Item item, String cmd) {
        itemViewOnUpdate(v, item, 1, false);
    }

    static void itemViewOnUpdate(View v, Item item, int forcedMethod, boolean isSleepMode) {
        log("itemViewOnUpdate");

        final ItemData data = getData(item);
        final Record rcd = data != null ? data.rcd : null;

        // Views without a Record are left untouched, which also covers a null item.
        if (v == null || rcd == null) {
            return;
        }

        final View vSel = v.findViewById(R.id.item_v_sel);
        if (vSel != null) {
            // The selection overlay shows only for a selected item, and GONE removes it from the
            // layout otherwise.
            if (item != null && item.isSelected()) {
                vSel.setVisibility(View.VISIBLE);
            } else {
                vSel.setVisibility(View.GONE);
            }
        }

        // Sleep mode uses the colorSelUnitText resource. Otherwise archived cards get white at
        // alpha 0x7F, about half opaque, and active cards opaque white.
        final int colorText = isSleepMode ? ContextCompat.getColor(v.getContext(), R.color.colorSelUnitText) :
        (rcd.archived ? Color.WHITE & 0x7FFFFFFF : Color.WHITE);

        final View ivTop = v.findViewById(R.id.item_iv_top);
        if (ivTop != null) {
            // Records with atTop set show the pin icon.
            if (rcd.atTop) {
                ivTop.setVisibility(View.VISIBLE);
            } else {
                ivTop.setVisibility(View.GONE);
            }
        }

        final TextView tvTitle = v.findViewById(R.id.item_tv_title);
        tvTitle.setText(rcd.title);
        tvTitle.setTextColor(colorText);

        final TextView tvDate = v.findViewById(R.id.item_tv_date);
        tvDate.setText(rcd.getDateString(true));
        tvDate.setTextColor(colorText);

        // showDays fills the three day fields and the unit labels in colorText; forcedMethod is
        // passed through unchanged.
        rcd.showDays(forcedMethod,
                v.findViewById(R.id.item_tv_days1), v.findViewById(R.id.item_tv_days2), v.findViewById(R.id.item_tv_days3),
                v.findViewById(R.id.item_tv_u1), v.findViewById(R.id.item_tv_u2), v.findViewById(R.id.item_tv_unit),
                colorText);
    }

    @Override
    protected void tailMarginItemViewOnUpdate(View v, Item item) {
        log("tailMarginItemViewOnUpdate");
    }

    /**
     * Returns null for a null item, so callers only need to check the result.
     */
    static ItemData getData(Item item) {
        if (item == null) {
            return null;
        } else {
            return item.getData(ItemData.class);
        }
    }

    private static void log(String msg) {}
}
