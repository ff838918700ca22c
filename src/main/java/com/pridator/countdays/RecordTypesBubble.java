/*
 * Shows a popup that lists record types for filtering; the caller opens it with show(anchor,
 * curType) and listens through EventHandler. Before each show, goingToShow rebuilds the list from
 * DataController, selects mCurType with the img_select icon, and on a click stores the row
 * position as the new current type and reports it. List positions match indexes in getRecordTypes,
 * except that entry 0 is displayed as a blank RecordType named by R.string.all.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

import java.util.ArrayList;
import java.util.List;

public class RecordTypesBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "RecordTypesBubble";

    public interface EventHandler {
        void onItemClick(int type);
    }

    private EventHandler mEventHandler;

    public RecordTypesBubble(Context context) {
        this(context, null);
    }

    public RecordTypesBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTypesBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecordTypesBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams params = new BodyParams();
        // Fixed body size of 250 by 240 dp, converted to pixels for the current screen.
        params.width = SScreen.dp2Px(250);
        params.height = SScreen.dp2Px(240);
        return params;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_type_bubble;
    }

    private int mCurType;

    @Override
    protected void goingToShow() {
        RecordType rt;
        List<RecordTypeListView.ItemData> data = new ArrayList<>();
        List<RecordType> types = DataController.major(getContext()).getRecordTypes();
        // An empty type list gives an empty bubble, without even the "all" row; entry 0's stored
        // name is never shown, because it is replaced.
        for (int i = 0; i < types.size(); i++) {
            if (i == 0) {
                rt = new RecordType();
                rt.name = getContext().getString(R.string.all);
            } else {
                rt = types.get(i);
            }
            data.add(new RecordTypeListView.ItemData(rt));
        }
        RecordTypeListView slvList = findViewById(R.id.tpb_slv_list);
        slvList.setSelIconRes(R.drawable.img_select);
        slvList.setData(data);
        slvList.setSelected(mCurType);
        // The reported value is the row position, which equals the type index; this callback does
        // not hide the bubble itself.
        slvList.setItemClickCallback((position, item) -> {
            mCurType = position;
            if (mEventHandler != null) {
                mEventHandler.onItemClick(mCurType);
            }
        });
    }

    @Override
    protected void goingToHide() {
    }

    /**
     * mCurType must be set before show so goingToShow selects it. Example: a 200 px wide anchor
     * gives an x offset of 100.0 and a y offset of 40 dp converted to pixels.
     */
    public void show(View anchor, int curType) {
        mCurType = curType;
        show(anchor, anchor.getWidth() / 2.0f, SScreen.dpToPx(GAP_Y_IN_DP));
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static final int GAP_Y_IN_DP = 40;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
