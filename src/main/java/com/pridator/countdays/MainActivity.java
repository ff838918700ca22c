/*
 * Main screen that lists records as cards, filtered by record type or switched to the archived
 * list. onCreate sets the base-class flags, wires the listeners and starts the top-record and
 * data-preparation queries. Every state change funnels into update(), which refreshes the add
 * button, title, card list and background. Four fields are shared across these paths:
 * mCurTypeIndex, mShowArchivedList, mTopRecord and mCurDepoch. The card list pulls pages through
 * cardListLoad, and the first page also picks the record whose image fills the background. A
 * change of day reruns the repeat-record check and then updates the screen.
 */
package com.pridator.countdays;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.core.SMain;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.STextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SActivityBase {
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;

    private STextView mStvTitle;
    private RecordTypesBubble mRecordTypesBubble;

    private DataController mDc;
    private SAlarmService mAlarmService;

    /**
     * Starts at STimestamp.depNull(), so the first onResume compares today against it and runs the
     * repeat-record check when they differ.
     */
    private int mCurDepoch = STimestamp.depNull();
    /**
     * While true, the add button is hidden, the type bubble will not open, and Back returns to the
     * normal list.
     */
    private boolean mShowArchivedList;
    /**
     * Index 0 shows the "all" title. A bubble selection changes it only when validTypeIndex
     * accepts it.
     */
    private int mCurTypeIndex;
    /**
     * This is the first record of the current list, and its image is drawn as the screen
     * background. Null clears the background.
     */
    private Record mTopRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This flag is assigned before super.onCreate, so its value is already set when the base
        // onCreate runs.
        enableBasicReceiver = true;
        super.onCreate(savedInstanceState);

        sMainCb = SMain.getInstance();
        autoQueryStatInterval = 60;
        isMainActivity = true;
        passwordProtectLayResId = R.id.lay_main_password_protect;
        adNotifyBarResId = R.id.anb_main_bar;
        needNotificationPermission = true;

        Configs.sDefNotificationWindowOn = false;

        // initServices runs here because onResume, actTimeTick and onDestroy use mAlarmService
        // without a null check.
        initServices();
        mDc = DataController.major(this);

        setContentView(R.layout.activity_main, 0);

        mShowArchivedList = false;

        mRecordTypesBubble = findViewById(R.id.tpb_main_type_sel);
        // An invalid index is ignored, but the bubble still closes and the screen refreshes.
        mRecordTypesBubble.setEventHandler(index -> {
            if (DataController.major(this).validTypeIndex(index)) {
                mCurTypeIndex = index;
            }
            closeBubble();
            update();
        });

        // The red-dot view follows the reported state: visible when true, invisible otherwise.
        rdm.registerMenu(1, 196608, state -> {
            View view = findViewById(R.id.lay_main_red_dot);
            if (state)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.INVISIBLE);
        });

        findViewById(R.id.lay_main_header).setOnClickListener(v -> closeBubble());
        findViewById(R.id.sib_main_archive).setOnClickListener(v -> {
            // Toggles between the archived list and the normal list. update() then swaps the
            // title, icon, add button and cards.
            mShowArchivedList = !mShowArchivedList;
            closeBubble();
            update();
        });
        findViewById(R.id.sib_main_setting).setOnClickListener(v -> {
            closeBubble();
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        });
        findViewById(R.id.sib_main_add).setOnClickListener(v -> {
            closeBubble();
            addNewRecord();
        });

        mStvTitle = findViewById(R.id.tv_main_title);
        mStvTitle.setOnClickListener(v -> {
            // The type bubble toggles only outside the archived list.
            if (!mShowArchivedList && (mRecordTypesBubble != null)) {
                if (mRecordTypesBubble.isShowing()) {
                    closeBubble();
                } else {
                    openBubble();
                }
            }
        });

        CardListView cardListView = findViewById(R.id.slv_main_list);
        cardListView.setItemClickCallback((position, item) -> {
            closeBubble();
            CardListView.ItemData data = CardListView.getData(item);
            // Items without a record are ignored. Otherwise the record's id opens ViewActivity.
            if ((data != null) && (data.rcd != null)) {
                ViewActivity.startActivityForResult(MainActivity.this, data.rcd.id);
            }
        });
        cardListView.setOnBlankClickListener(v -> closeBubble());
        cardListView.setScrollStateCallback(scrolling -> closeBubble());
        findViewById(R.id.tv_main_empty).setOnClickListener(v -> {
            // Tapping the empty message adds a record only in the normal list, since archived
            // records are not created here.
            if (!mShowArchivedList) {
                closeBubble();
                addNewRecord();
            }
        });

        // This early query sets a background before the list loads. The first loaded page later
        // replaces mTopRecord through updateTopRecord.
        DataController.major(this).queryTopRecord(mCurTypeIndex, mShowArchivedList, record -> {
            mTopRecord = record;
            updateBg();
        });

        // Once data is prepared, every widget is refreshed and the screen redrawn.
        DataController.major(this).prepareData(this, (isLoaded, result) -> {
            DataController.updateAllWidgets(this);
            update();
        });
    }

    @Override
    protected void onStart() {
        log("onStart");

        super.onStart();
    }

    @Override
    protected void onResume() {
        log("onResume");

        int curDepoch = STimestamp.getDepoch();
        // The repeat-record check runs only when the day has changed since it last ran here, and
        // it calls update when done.
        if (curDepoch != mCurDepoch) {
            mCurDepoch = curDepoch;
            DataController.major(this).launchRptRcdsChecking(curDepoch, this::update);
        }

        // The alarm service starts on every resume and stops in onDestroy.
        mAlarmService.start(this);
        super.onResume();

        setupSystemBars(this, R.id.lay_main_status_bar, R.id.lay_main_navigation_bar);

        // MainService is started through mRunnableStart after the delay of 50 passed to
        // postDelayed.
        new SHandler().postDelayed(mRunnableStart, 50);

        update();
        // When isOnResumeFinished is true, the home-widget check below is skipped.
        if (isOnResumeFinished)
            return;

        SWidgets.homeEnterCheck(this, (widgetIndex, appWidgetId, itemId) -> {
            log("[homeEnterCheck] index: " + widgetIndex + ", widgetId: " + appWidgetId + ", itemId: " + itemId);
            DataController.major(this).chkRecordAvailable(widgetIndex, itemId, (bindIndex, rcdId) -> {
                // A positive rcdId means the record exists: its widget is refreshed and the record
                // opened. Otherwise a positive bindIndex opens the bind dialog. If neither is
                // positive, nothing happens.
                if (rcdId > 0) {
                    DataController.updateWidget(this, rcdId);
                    ViewActivity.startActivityForResult(this, rcdId);
                } else if (bindIndex > 0) {
                    WidgetBindDlg.showDialog(this, bindIndex, appWidgetId);
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        mAlarmService.stop();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the archived list, Back switches to the normal list and consumes the key. Otherwise
        // the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mShowArchivedList) {
            mShowArchivedList = false;
            closeBubble();
            update();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void actTimeTick(boolean isTimeChanged) {
        DataController.checkForNotification(this);
        mAlarmService.start(this);
    }

    @Override
    protected void actDateChanged(int depoch) {
        mCurDepoch = depoch;
        // The screen updates right away for the new day and again once the repeat-record check
        // finishes.
        update();
        DataController.major(this).launchRptRcdsChecking(depoch, this::update);
    }

    private final Runnable mRunnableStart = () -> MainService.start(MainActivity.this);

    private void update() {
        log("update");

        View view = findViewById(R.id.sib_main_add);
        // GONE rather than INVISIBLE, so the add button takes no space in the archived list.
        if (mShowArchivedList)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
        updateTitle();
        updateCards();
        updateBg();
    }

    private void updateTitle() {
        String str;
        ImageView image = findViewById(R.id.sib_main_archive);
        if (mShowArchivedList) {
            str = getString(R.string.archived_note);
            // Clearing the title drawables removes the arrow, so the archived title shows no
            // bubble indicator.
            mStvTitle.setDrawables(0, 0);
            image.setImageResource(R.drawable.img_main_unarchive);
        } else {
            RecordType rt = mDc.getRecordType(mCurTypeIndex);
            // Index 0 always shows the "all" string. Other indexes show the type's name, or an
            // empty title when no type exists.
            if (mCurTypeIndex == 0)
                str = getString(R.string.all);
            else
                str = (rt != null) ? rt.name : "";
            image.setImageResource(R.drawable.img_main_archive);
        }
        mStvTitle.setText(str);
    }

    private void updateCards() {
        SListView slv = findViewById(R.id.slv_main_list);
        // Resetting the data callback makes the list reload through cardListLoad using the current
        // type and archive mode.
        slv.setDataCallback(20, 5, this::cardListLoad, this::cardListPreload);
    }

    private void cardListLoad(int offset, int number, SListView.DataCallback callback) {
        DataController.major(this).queryRecords(mCurTypeIndex, mShowArchivedList, offset, number, (list) -> {
            // Only the first page can change the top record, and with it the background.
            if (offset == 0)
                updateTopRecord(list);
            int i;
            // i is the number of records loaded so far. For example, offset 20 with 3 records
            // gives i = 23, and a null list counts as none.
            if (list != null)
                i = offset + list.size();
            else
                i = offset;
            View view = findViewById(R.id.tv_main_empty);
            // The empty message shows only when nothing has loaded (i = 0).
            if (i > 0)
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);
            // The header and status bar get colorPrimary only on an empty list. The navigation bar
            // mask appears only from two records up, so a single record (i = 1) leaves both
            // transparent.
            int maskColor = i > 1 ? ContextCompat.getColor(this, R.color.colorNavMask) : Color.TRANSPARENT;
            int bgColor = i > 0 ? Color.TRANSPARENT : ContextCompat.getColor(this, R.color.colorPrimary);
            findViewById(R.id.lay_main_header).setBackgroundColor(bgColor);
            findViewById(R.id.lay_main_status_bar).setBackgroundColor(bgColor);
            findViewById(R.id.lay_main_navigation_bar).setBackgroundColor(maskColor);
            if (callback != null)
                callback.onDataLoad(makeCardItems(list, offset));
        });
    }

    private int cardListPreload(List<SListView.Item> items) {
        // A null list gives -1. Otherwise the count includes only items whose data holds a record,
        // skipping nulls.
        if (items == null)
            return -1;
        int i = 0;
        for (SListView.Item item : items) {
            if (item == null)
                continue;
            CardListView.ItemData itemData = item.getData(CardListView.ItemData.class);
            if (itemData == null || itemData.rcd == null)
                continue;
            i++;
        }
        return i;
    }

    private void updateTopRecord(List<Record> list) {
        // The first record of the first page becomes the top record. A null or empty page clears
        // it.
        if (list != null && !list.isEmpty())
            mTopRecord = list.get(0);
        else
            mTopRecord = null;
        updateBg();
    }

    private List<SListView.Item> makeCardItems(List<Record> list, int offset) {
        List<SListView.Item> items = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Record rcd = list.get(i);
                // Null records are skipped but still use up a position. If position 0 is null, no
                // big card is created.
                if (rcd == null)
                    continue;
                CardListView.ItemData data = new CardListView.ItemData(rcd);
                SListView.Item item;
                if (mShowArchivedList) {
                    // Every archived item gets the archived card type, and there is no big card.
                    item = new SListView.Item(CardListView.ITEM_TYPE_ARCHIVED, data);
                } else {
                    // Only overall position 0 gets the big card; at offset 20, i = 0 gives position
                    // 20, which is a normal card.
                    if (offset + i == 0)
                        item = new SListView.Item(CardListView.ITEM_TYPE_BIG, data);
                    else
                        item = new SListView.Item(data);
                }
                items.add(item);
            }
        }
        return items;
    }

    private void updateBg() {
        ImageView ivBg = findViewById(R.id.iv_main_bg);
        if (mTopRecord == null) {
            // With no top record, both the image and the background colour are cleared.
            ivBg.setImageResource(0);
            ivBg.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mTopRecord.showBgImage(ivBg, false);
        }
    }

    private void openBubble() {
        View anchorView = findViewById(R.id.lay_main_cont);
        // The up arrow marks the bubble as open. closeBubble sets it back to the down arrow.
        mStvTitle.setDrawables(0, R.drawable.img_more_up);
        mRecordTypesBubble.show(anchorView, mCurTypeIndex);
    }

    private void closeBubble() {
        // The arrow is restored only outside the archived list, where the title carries drawables.
        if (!mShowArchivedList)
            mStvTitle.setDrawables(0, R.drawable.img_more_down);
        mRecordTypesBubble.hide();
    }

    private void addNewRecord() {
        // EditActivity is opened with -1, the current type index and null.
        EditActivity.startActivityForResult(this, -1, mCurTypeIndex, null);
    }

    private void initServices() {
        mAlarmService = new SAlarmService();
        // The scheduled job is given checkForNotification as its work.
        NotifyJobService.schedule(this, DataController::checkForNotification);
    }

    private static void log(String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
