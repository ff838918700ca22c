package com.pridator.countdays;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.widget.SPromptWindow;

import java.time.LocalDate;

/**
 * Makes a new record (id -1, in the given type index) or edits one. Results: 5 saved, 6 deleted,
 * 3 left without saving.
 */
public class EditActivity extends SActivityBase {
    private static final String TAG = "EditActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    private Record mRecord;
    private boolean mIsNew;
    private boolean mBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_edit_password_protect;
        overrideOpenTransition(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_stay_put);
        setContentView(R.layout.activity_edit, 0);

        Bundle bd = getIntent().getExtras();
        int id = bd == null ? -1 : bd.getInt(EXTRA_ID, -1);
        int type = bd == null ? 0 : bd.getInt(EXTRA_TYPE, 0);
        mIsNew = id < 0;

        findViewById(R.id.tv_edit_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_edit_save).setOnClickListener(v -> save());
        findViewById(R.id.tv_edit_delete).setOnClickListener(v -> checkDel());
        findViewById(R.id.lay_edit_date).setOnClickListener(v -> {
            if (mRecord == null) return;
            LocalDate d = LocalDate.ofEpochDay(mRecord.depoch);
            new DatePickerDialog(this, (view, y, m, day) -> {
                mRecord.depoch = (int) LocalDate.of(y, m + 1, day).toEpochDay();
                update();
            }, d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()).show();
        });
        findViewById(R.id.lay_edit_method).setOnClickListener(v -> {
            if (mRecord == null) return;
            mRecord.method = mRecord.method == 0 ? 1 : 0;
            update();
        });
        findViewById(R.id.lay_edit_pattern).setOnClickListener(v -> {
            if (mRecord != null) SelPatternDialog.showDialog(this, mRecord.pattern, i -> {
                mRecord.pattern = i;
                update();
            });
        });
        findViewById(R.id.lay_edit_repeat).setOnClickListener(v -> {
            if (mRecord != null) SelRepeatDialog.showDialog(this, mRecord.repeat, i -> {
                mRecord.repeat = i;
                update();
            });
        });
        findViewById(R.id.lay_edit_type).setOnClickListener(v -> {
            if (mRecord != null) RecordTypesDialog.showDialog(this, mRecord.type, t -> {
                mRecord.type = t;
                update();
            });
        });
        findViewById(R.id.lay_edit_bg).setOnClickListener(v -> {
            if (mRecord != null) BgSelActivity.startActivityForResult(this, mRecord.imageId, mRecord.imageUri, (resultCode, data) -> {
                if (resultCode == 1 && data != null) {
                    mRecord.imageId = data.getIntExtra(BgSelActivity.EXTRA_RESULT_IMAGE_ID, 0);
                    String uri = data.getStringExtra(BgSelActivity.EXTRA_RESULT_IMAGE_URI);
                    mRecord.imageUri = uri == null ? "" : uri;
                    update();
                }
            });
        });

        if (mIsNew) {
            Record r = new Record();
            r.depoch = STimestamp.getDepoch();
            r.type = DataController.major(this).validTypeIndex(type) ? type : 0;
            load(r);
        } else {
            DataController.major(this).queryRecord(id, record -> {
                if (record == null) {
                    finish();
                } else {
                    load(record);
                }
            });
        }
        setResult(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSystemBars(this, R.id.lay_edit_status_bar, R.id.lay_edit_navigation_bar);
    }

    @Override
    public void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_zoom_exit);
    }

    /**
     * The text fields are filled once, here, so later updates keep what the user typed.
     */
    private void load(Record record) {
        mRecord = record;
        ((EditText) findViewById(R.id.et_edit_title)).setText(record.title);
        ((EditText) findViewById(R.id.et_edit_note)).setText(record.something);
        ((TextView) findViewById(R.id.tv_edit_header)).setText(mIsNew ? R.string.edit_header_new : R.string.edit_header_edit);
        findViewById(R.id.tv_edit_delete).setVisibility(mIsNew ? View.GONE : View.VISIBLE);
        update();
    }

    private void update() {
        ((TextView) findViewById(R.id.tv_edit_date)).setText(mRecord.getDateString(true));
        ((TextView) findViewById(R.id.tv_edit_method)).setText(mRecord.method == 0 ? R.string.edit_method_0 : R.string.edit_method_1);
        ((TextView) findViewById(R.id.tv_edit_pattern)).setText(Record.patternName(this, mRecord.pattern));
        ((TextView) findViewById(R.id.tv_edit_repeat)).setText(Record.repeatName(this, mRecord.repeat));
        RecordType rt = DataController.major(this).getRecordType(mRecord.type);
        ((TextView) findViewById(R.id.tv_edit_type)).setText(rt == null ? "" : rt.name);
        mRecord.showBgImage(findViewById(R.id.iv_edit_bg), false);
    }

    /**
     * An empty title saves nothing and says so.
     */
    private void save() {
        if (mRecord == null || mBusy) {
            return;
        }
        String title = ((EditText) findViewById(R.id.et_edit_title)).getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.edit_title_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        mBusy = true;
        mRecord.title = title;
        mRecord.something = ((EditText) findViewById(R.id.et_edit_note)).getText().toString().trim();
        if (mIsNew) {
            mRecord.createdAt = System.currentTimeMillis() / 1000;
            DataController.major(this).addRecord(mRecord, () -> finishChanged(5));
        } else {
            DataController.major(this).editRecord(mRecord, () -> finishChanged(5));
        }
    }

    private void checkDel() {
        if (mRecord == null || mIsNew || mBusy) {
            return;
        }
        SPromptWindow wd = new SPromptWindow(this);
        wd.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
        wd.setOnWindowClosed(button -> {
            if (button == 1) {
                mBusy = true;
                DataController.major(this).delRecord(mRecord, () -> finishChanged(6));
            }
        });
        wd.open(0, getString(R.string.del_confirm_question), null);
    }

    /**
     * After a save or a delete: every widget (the list widget may show the record too) and the
     * service notification are redrawn, then the editor closes with resultCode.
     */
    private void finishChanged(int resultCode) {
        DataController.updateWidgetInfo(this);
        DataController.updateServiceNotification(this);
        DataController.updateWidgets(this);
        setResult(resultCode);
        finish();
    }

    /**
     * id -1 makes a new record in type index typeIndex. A null host starts nothing.
     */
    public static void startActivityForResult(SActivityBase host, int id, int typeIndex, SResultCallback callback) {
        if (host != null) {
            Intent it = new Intent(host, EditActivity.class);
            it.putExtra(EXTRA_ID, id);
            it.putExtra(EXTRA_TYPE, typeIndex);
            host.startActivityForResult(it, callback);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
