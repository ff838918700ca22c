/*
 * A list row for one Record, used in five layouts: normal, big, archived, margin and a selectable
 * unit. The view-type constructor picks among the first four, while the record-and-selection
 * constructor always builds a selectable unit. setupView wires the click handler, toggles the
 * selection and top markers, and fills the title, date and day counts from the record, with the
 * text color chosen by layout and archive state. setSelected only stores the flag, so the change
 * shows after setupView runs again.
 */
package com.pridator.countdays;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.widget.listview.SListViewItem;

class RecordItem extends SListViewItem {
    private static final String TAG = "RecordItem";
    private static final boolean DEBUG = false;

    static final int ITEM_TYPE_NORMAL = 1;
    static final int ITEM_TYPE_BIG = 2;
    static final int ITEM_TYPE_ARCHIVED = 3;
    static final int ITEM_TYPE_MARGIN = 4;
    static final int ITEM_TYPE_SEL_UNIT = 5;

    interface EventHandler {
        void onClick(RecordItem item);
    }

    /**
     * Stays null for rows made by the view-type constructor until assigned; setupView then binds
     * only the click and selection parts.
     */
    Record record;
    private boolean mSelected;
    private EventHandler mEventHandler;

    static SparseIntArray getLayoutResMap() {
        SparseIntArray m = new SparseIntArray();
        m.put(ITEM_TYPE_NORMAL, R.layout.item_record_unit);
        m.put(ITEM_TYPE_BIG, R.layout.item_record_big);
        m.put(ITEM_TYPE_ARCHIVED, R.layout.item_record_archived);
        m.put(ITEM_TYPE_MARGIN, R.layout.item_record_margin);
        m.put(ITEM_TYPE_SEL_UNIT, R.layout.item_record_sel_unit);

        return m;
    }

    RecordItem(Record record, boolean selected) {
        this.record = record;
        mSelected = selected;
        // This constructor always uses the selectable unit layout, whatever the record's state.
        ViewType = ITEM_TYPE_SEL_UNIT;
    }

    /**
     * Unknown values, including ITEM_TYPE_SEL_UNIT, fall back to ITEM_TYPE_NORMAL, so a selectable
     * unit can only come from the other constructor.
     */
    RecordItem(int viewType) {
        if (viewType == ITEM_TYPE_MARGIN) {
            ViewType = ITEM_TYPE_MARGIN;
        } else if (viewType == ITEM_TYPE_BIG) {
            ViewType = ITEM_TYPE_BIG;
        } else if (viewType == ITEM_TYPE_ARCHIVED) {
            ViewType = ITEM_TYPE_ARCHIVED;
        } else {
            ViewType = ITEM_TYPE_NORMAL;
        }
    }

    @Override
    protected void setupView(View v) {
        if (v == null) {
            return;
        }

        // Each optional view is checked for null, so layouts that lack it skip that step and one
        // method serves every layout.
        View vItem = v.findViewById(R.id.item_lay_item);
        if (vItem != null) {
            vItem.setOnClickListener((view) -> {
                if (mEventHandler != null) {
                    mEventHandler.onClick(this);
                }
            });
        }

        View vSel = v.findViewById(R.id.item_v_sel);
        if (vSel != null) {
            if (mSelected) {
                vSel.setVisibility(View.VISIBLE);
            } else {
                vSel.setVisibility(View.GONE);
            }
        }

        if (record != null) {
            int color;
            // Selectable units use a color resource; other rows use white, and archived records
            // use white with the top alpha bit cleared: 0xFFFFFFFF & 0x7FFFFFFF gives 0x7FFFFFFF,
            // alpha 0x7F, roughly half opacity.
            if (ViewType == ITEM_TYPE_SEL_UNIT) {
                color = ContextCompat.getColor(v.getContext(), R.color.colorSelUnitText);
            } else {
                if (!record.archived) {
                    color = Color.WHITE;
                } else {
                    color = Color.WHITE & 0x7FFFFFFF;
                }
            }

            View vTop = v.findViewById(R.id.item_iv_top);
            if (vTop != null) {
                if (record.atTop) {
                    vTop.setVisibility(View.VISIBLE);
                } else {
                    vTop.setVisibility(View.GONE);
                }
            }

            // The title and date views are used without null checks, so every layout bound with a
            // record must contain them.
            TextView tvTitle = v.findViewById(R.id.item_tv_title);
            tvTitle.setText(record.title);
            tvTitle.setTextColor(color);

            TextView tvDate = v.findViewById(R.id.item_tv_date);
            tvDate.setText(record.getDateString(true));
            tvDate.setTextColor(color);

            TextView tvD1 = v.findViewById(R.id.item_tv_days1);
            TextView tvD2 = v.findViewById(R.id.item_tv_days2);
            TextView tvD3 = v.findViewById(R.id.item_tv_days3);
            TextView tvU1 = v.findViewById(R.id.item_tv_u1);
            TextView tvU2 = v.findViewById(R.id.item_tv_u2);
            TextView tvUnit = v.findViewById(R.id.item_tv_unit);
            // showDays gets 1 only for the big layout and 0 for all others, along with the same
            // color as the title.
            int bigMode = 0;
            if (ViewType == ITEM_TYPE_BIG) {
                bigMode = 1;
            }
            record.showDays(bigMode, tvD1, tvD2, tvD3, tvU1, tvU2, tvUnit, color);
        }
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private static void log(String msg) {
    }
}
