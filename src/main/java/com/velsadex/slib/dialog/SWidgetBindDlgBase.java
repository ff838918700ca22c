/*
 * Binds a chosen record to one home-screen widget. showDialog stores the widget index and app
 * widget id on the new instance before its views exist. setupViews then hands the list view to the
 * subclass, and OK passes the subclass's selection with both ids to SWidgets.bind.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.list.SWidgetBindListView;

/**
 * Binds a record to a home-screen widget: the subclass fills the record list (and the background
 * image wbd_bg_iv_bg behind its mask wbd_bg_v_mask); OK binds the selected record.
 */
public abstract class SWidgetBindDlgBase extends SDialogBase {
    private static final String TAG = "SWidgetBindDlgBase";
    private static final boolean DEBUG = false;

    /**
     * Both ids are set only through the init in showDialog, which runs before onCreateDialog calls
     * setupViews.
     */
    private int mWidgetIndex;
    private int mAppWidgetId;

    /** The selected record, 0 for none. */
    protected abstract int getItemId();

    protected abstract String getImageUri(int index);

    protected abstract void setupList(Dialog dialog, SWidgetBindListView list);

    @Override
    protected int layoutResId() {
        return R.layout.slib_dialog_widget_bind;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        setupList(dialog, dialog.findViewById(R.id.wbd_slv_list));
        dialog.findViewById(R.id.wbd_btn_cancel).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.wbd_btn_ok).setOnClickListener(v -> {
            int itemId = getItemId();
            // With no selection, OK does nothing and the dialog stays open.
            if (itemId <= 0) {
                return;
            }
            log("bind " + mAppWidgetId + " to " + itemId + ", image " + getImageUri(mWidgetIndex));
            SWidgets.bind(dialog.getContext(), mWidgetIndex, mAppWidgetId, itemId);
            dismiss();
        });
    }

    protected static void showDialog(Class<? extends SWidgetBindDlgBase> cls, SActivityBase host, int widgetIndex, int appWidgetId) {
        // The dialog is tagged with the subclass's simple name, so showing it again while it is
        // open does nothing.
        showDialog(host, cls, (SWidgetBindDlgBase d) -> {
            d.mWidgetIndex = widgetIndex;
            d.mAppWidgetId = appWidgetId;
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
