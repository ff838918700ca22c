/*
 * A popup bubble that lists the record types as a filter, marks the current one with a check icon
 * and reports each tap to a handler. show stores the current type and anchors the bubble at the
 * horizontal centre of the given view, 40 dp off. goingToShow rebuilds the rows from
 * DataController, replacing the type at index 0 with an entry named by the "all" string. Unlike
 * the dialogs, the mark is carried by each item's icon field, while selected stays false for every
 * row.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class TypeBubble extends SBubbleBase {
    private static final String TAG = "TypeBubble";
    private static final boolean DEBUG = false;
    /**
     * Vertical offset in dp, converted to pixels in show.
     */
    private static final int GAP_Y_IN_DP = 40;

    public interface EventHandler {
        void onItemClick(int type);
    }

    private SListView mSListView;
    private int mCurType;
    private EventHandler mEventHandler;

    private TypeItem mCurTypeItem;

    public TypeBubble(Context context) {
        this(context, null);
    }

    public TypeBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TypeBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected BodyParams getBodyParams() {
        // Fixed body size of 250 by 240 dp, converted to pixels for the current screen.
        BodyParams params = new BodyParams();
        params.width = SScreen.dp2Px(250);
        params.height = SScreen.dp2Px(240);
        return params;
    }

    @Override
    protected void goingToShow() {
        DataController dataController = DataController.getInstance(getContext());
        List<RecordType> types = dataController.getTypes();
        List<SListViewItem> items = new ArrayList<>();

        for (int i = 0; i < types.size(); i++) {
            RecordType type;
            // The stored type at index 0 is not shown; a new RecordType named with the "all"
            // string takes its place and keeps index 0.
            if (i == 0) {
                type = new RecordType();
                type.name = getContext().getString(R.string.all);
            } else {
                type = types.get(i);
            }
            TypeItem item = new TypeItem(type);
            item.type = i;
            if (i == mCurType) {
                mCurTypeItem = item;
                item.icon = R.drawable.img_select;
            } else {
                item.icon = 0;
            }
            item.selected = false;
            item.setEventHandler(new TypeItem.EventHandler() {
                @Override
                public void onClick(TypeItem item, View v) {
                    // Clears the icon on the previous row first; mCurTypeItem is null when
                    // mCurType matched no row.
                    if (mCurTypeItem != null) {
                        mCurTypeItem.icon = 0;
                        mSListView.notifyDataChanged(mCurTypeItem.position);
                    }
                    mCurTypeItem = item;
                    mCurTypeItem.icon = R.drawable.img_select;
                    // The handler is called before the new row is redrawn, and the bubble is not
                    // hidden here.
                    if (mEventHandler != null) {
                        mEventHandler.onItemClick(mCurTypeItem.type);
                    }
                    mSListView.notifyDataChanged(mCurTypeItem.position);
                }

                @Override
                public boolean onLongClick(TypeItem item) {
                    return false;
                }
            });
            items.add(item);
        }
        // Looked up on every show, and the list is initialised again with the fresh items.
        mSListView = findViewById(R.id.tpb_slv_list);
        mSListView.init(items, TypeItem.getLayoutResMap());
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_type_bubble;
    }

    public void show(View view, int type) {
        mCurType = type;
        // mCurType is stored first so the rows built for this show can mark it; the x anchor is
        // half the view width, so a 300 px view gives 150.
        show(view, view.getWidth() / 2.0f, SScreen.dpToPx(GAP_Y_IN_DP));
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private static void log(String msg) {
    }
}
