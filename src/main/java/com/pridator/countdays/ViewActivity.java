/*
 * Displays one record, identified by an integer id passed in the launch intent, and offers edit,
 * pin, archive, delete, widget and share actions on it. The record is loaded asynchronously into
 * mRecord, and each action handler returns early while it is still null. update() re-queries until
 * the record arrives, then fills the title, date, day count, note and background. Pin, archive and
 * delete write through DataController, refresh the widgets or widget data, set a result code and
 * close the screen.
 */
package com.pridator.countdays;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STipTextView;

public class ViewActivity extends SActivityBase {
    private static final String TAG = "ViewActivity";
    private static final boolean DEBUG = false;

    /**
     * Intent key shared by startActivityForResult, which writes it, and parseIntentExtra, which
     * reads it.
     */
    private static final String EXTRA_ID = "EXTRA_ID";

    /**
     * Stays -1 when the intent has no extras or no EXTRA_ID. onCreate skips its first query for
     * negative ids.
     */
    private int mViewRecordId = -1;
    private Record mRecord;
    private STipTextView mTtvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_view_password_protect;
        containInterstitialAds = true;
        overrideOpenTransition(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_stay_put);
        setContentView(R.layout.activity_view, 0);
        parseIntentExtra();

        // The first query starts here. onResume's update() starts another one if mRecord is still
        // null, so two queries may be in flight at once.
        if (mViewRecordId >= 0) {
            DataController.major(this).queryRecord(mViewRecordId, record -> {
                if (record != null) {
                    mRecord = record;
                }
            });
        }

        mTtvTip = findViewById(R.id.ttv_view_tip);

        findViewById(R.id.sib_view_back).setOnClickListener(v -> finish());
        findViewById(R.id.sib_view_edit).setOnClickListener(v -> {
            if (mRecord == null) {
                return;
            }
            // Edit result 5 drops the cached record so the next update() reloads it. Result 6 is
            // passed on to this screen's caller and closes the screen.
            EditActivity.startActivityForResult(this, mRecord.id, mRecord.type, (resultCode, data) -> {
                if (resultCode == 5) {
                    mRecord = null;
                }
                else if (resultCode == 6) {
                    setResult(6);
                    finish();
                }
            });
        });
        findViewById(R.id.sib_view_widget).setOnClickListener(v -> {
            if (mRecord != null) {
                WidgetPickerDlg.showDialog(this, mRecord.id, mRecord.imageUri);
            }
        });
        findViewById(R.id.sib_view_left).setOnClickListener(v -> {
            if (mRecord == null) {
                return;
            }
            // For an archived record this button asks to delete it; otherwise it toggles pinning.
            if (mRecord.archived) {
                checkDel();
            }
            else {
                // The flag is flipped locally before the write, so bringToTop and the message
                // chosen afterwards both see the new state.
                mRecord.atTop = !mRecord.atTop;
                DataController.major(this).bringToTop(mRecord, mRecord.atTop, () -> {
                    DataController.updateWidgetInfo(this);
                    DataController.updateServiceNotification(this);
                    DataController.updateWidgets(this);

                    String msg = mRecord.atTop ?
                            getString(R.string.pinned_to_top) :
                            getString(R.string.unpinned_from_top);
                    mTtvTip.setText(msg);
                    // The screen closes with result 1 only after the tip's effect finishes, so the
                    // message is seen first.
                    mTtvTip.setOnEffectFinished(new SOnEffectPlaying() {
                        @Override
                        public void finished() {
                            setResult(1);
                            finish();
                        }
                    });
                    mTtvTip.show();
                });
            }
        });
        findViewById(R.id.sib_view_middle).setOnClickListener(v -> {
            if (mRecord == null) {
                return;
            }
            // Hides the action buttons at once so no other action can be tapped while the archive
            // toggle runs.
            v.setVisibility(View.INVISIBLE);
            findViewById(R.id.sib_view_left).setVisibility(View.INVISIBLE);
            findViewById(R.id.sib_view_share).setVisibility(View.INVISIBLE);
            findViewById(R.id.sib_view_edit).setVisibility(View.INVISIBLE);
            // The message is chosen from the state before toggleArchive. For example, a record
            // that is archived now gets the unarchived note.
            String msg = mRecord.archived ?
                    getString(R.string.unarchived_note) :
                    getString(R.string.archived_note);
            DataController.major(this).toggleArchive(mRecord, () -> {
                DataController.updateWidgetInfo(this);
                DataController.updateServiceNotification(this);
                DataController.updateWidgets(this);

                mTtvTip.setText(msg);
                mTtvTip.setOnEffectFinished(new SOnEffectPlaying() {
                    @Override
                    public void finished() {
                        setResult(1);
                        finish();
                    }
                });
                mTtvTip.show();
            });
        });
        findViewById(R.id.sib_view_share).setOnClickListener(v -> {
            if (mRecord != null) {
                ShareActivity.startActivityForResult(this, mRecord.id);
            }
        });

        // Runs on each creation, even when mViewRecordId is -1. Result 3 is what the caller
        // receives unless a later action sets another code.
        DataController.major(this).addViewCount(mViewRecordId);
        setResult(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSystemBars(this, R.id.lay_view_status_bar, R.id.lay_view_navigation_bar);
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tip view is released on each pause, not only when the screen finishes.
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_zoom_exit);
        mTtvTip.release();
    }

    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        mViewRecordId = bundle.getInt(EXTRA_ID, -1);
    }

    /**
     * Recursive after a successful query: the callback stores the record and calls update() again,
     * which then takes the display path. A null result leaves the screen unchanged.
     */
    private void update() {
        if (mRecord == null) {
            DataController.major(this).queryRecord(mViewRecordId, record -> {
                if (record != null) {
                    mRecord = record;
                    update();
                }
            });
            return;
        }

        if (mRecord != null) {
            TextView tvTitle = findViewById(R.id.tv_view_title);
            tvTitle.setText(mRecord.title);
            // The title is 17 dp, or 20 dp when the day-count block is hidden for an archived
            // record. It is converted to pixels because setTextSize is given COMPLEX_UNIT_PX.
            float size = 17;
            View view = findViewById(R.id.lay_view_countdays);
            if (mRecord.archived) {
                view.setVisibility(View.GONE);
                size = 20;
            }
            else {
                view.setVisibility(View.VISIBLE);
            }
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SScreen.dpToPx(size));

            ((TextView) findViewById(R.id.tv_view_date)).setText(mRecord.getDateString(true));

            TextView tvDays1 = findViewById(R.id.tv_view_days1);
            TextView tvDays2= findViewById(R.id.tv_view_days2);
            TextView tvDays3 = findViewById(R.id.tv_view_days3);
            TextView tvU1 = findViewById(R.id.tv_view_u1);
            TextView tvU2 = findViewById(R.id.tv_view_u2);
            TextView tvUnit = findViewById(R.id.tv_view_unit);
            mRecord.showDays(2, tvDays1, tvDays2, tvDays3, tvU1, tvU2, tvUnit, 0);

            ((TextView) findViewById(R.id.tv_view_note)).setText(mRecord.something);

            ImageView imgBg = findViewById(R.id.iv_view_bg);
            mRecord.showBgImage(imgBg, false);
        }

        updateControls();
    }

    /**
     * Archived records lose the edit button and get delete and unarchive icons. Other records show
     * a pin or unpin icon according to atTop, plus an archive icon.
     */
    private void updateControls() {
        if (mRecord == null) {
            return;
        }

        View ibEdit = findViewById(R.id.sib_view_edit);
        ImageView ibLeft = findViewById(R.id.sib_view_left);
        ImageView ibMiddle = findViewById(R.id.sib_view_middle);

        if (mRecord.archived) {
            ibEdit.setVisibility(View.INVISIBLE);

            ibLeft.setImageResource(R.drawable.img_del);
            ibMiddle.setImageResource(R.drawable.img_unarchive);
        }
        else {
            ibEdit.setVisibility(View.VISIBLE);

            if (mRecord.atTop) {
                ibLeft.setImageResource(R.drawable.img_un_top);
            }
            else {
                ibLeft.setImageResource(R.drawable.img_top);
            }
            ibMiddle.setImageResource(R.drawable.img_archive);
        }
    }

    /**
     * Only a close value of 1 acts. With mRecord null, the screen still closes with result 6, the
     * same code a finished delete sends.
     */
    private void checkDel() {
        SPromptWindow wd = new SPromptWindow(this);
        wd.setupButtons(getString(R.string.slib_ok), 1,
                getString(R.string.slib_cancel), 1);
        wd.setOnWindowClosed(button -> {
            if (button == 1) {
                if (mRecord != null) {
                    // The id is copied before delRecord so doDelDone receives it from this local
                    // rather than from mRecord.
                    int id = mRecord.id;
                    DataController.major(this).delRecord(mRecord, () -> {
                        doDelDone(id);
                    });
                }
                else {
                    setResult(6);
                    finish();
                }
            }
        });
        wd.open(0, getString(R.string.del_confirm_question), null);
    }

    /**
     * Refreshes only the widget for the deleted id, then reports result 6 and closes.
     */
    private void doDelDone(int id) {
        DataController.updateWidget(this, id);
        setResult(6);
        finish();
    }

    /**
     * Does nothing for a null host; otherwise the id travels as EXTRA_ID.
     */
    public static void startActivityForResult(SActivityBase host, int id) {
        if (host != null) {
            Intent it = new Intent(host, ViewActivity.class);
            it.putExtra(EXTRA_ID, id);
            host.startActivityForResult(it, null);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
