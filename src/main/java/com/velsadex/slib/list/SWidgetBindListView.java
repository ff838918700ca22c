package com.velsadex.slib.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Record list of the widget bind dialog. The dialog gives the default item layout and its binder
 * through setDefaultItemType(layoutRes, updater); paging, selection and clicks are SListView's.
 */
public class SWidgetBindListView extends SListView {
    private static final String TAG = "SWidgetBindListView";
    private static final boolean DEBUG = false;

    private ItemViewUpdater mUpdater;

    public SWidgetBindListView(Context context) {
        this(context, null);
    }

    public SWidgetBindListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SWidgetBindListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultItemType(int layoutRes, ItemViewUpdater updater) {
        log("setDefaultItemType");
        mUpdater = updater;
        setDefaultItemType(layoutRes);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void itemViewOnUpdate(View v, Item item, String cmd) {
        if (mUpdater != null) {
            mUpdater.update(v, item, cmd);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
