/*
 * Fills a share screen with one record, identified by an ID passed as an intent extra. update()
 * looks the record up through DataController and shows its title, date, day count, note and
 * background, then reports completion to the base class's callback. updateInfo() builds a footer
 * line from the number of days the app has been in use. startActivityForResult is the entry point
 * that supplies the ID.
 */
package com.pridator.countdays;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;

public class ShareActivity extends SShareActivityBase {
    private final static boolean DEBUG = false;
    private final static String TAG = "ShareActivity";

    /**
     * Key under which startActivityForResult stores the record ID.
     */
    private final static String EXTRA_ID = "EXTRA_ID";

    /**
     * Remains 0 when the intent has no extras and becomes -1 when the key is missing; update()
     * treats both as invalid.
     */
    private int mRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentExtra();
    }

    @Override
    protected void hideBeforeShare() {
    }

    @Override
    protected void showAfterShare() {
    }

    private void parseIntentExtra() {
        final Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mRecordId = bd.getInt(EXTRA_ID, -1);
        }
    }

    @Override
    protected void update(UpdateCallback callback) {
        // Any ID of 0 or below closes the screen without a query and without calling the callback.
        if (mRecordId <= 0) {
            finish();
            return;
        }

        DataController.major(this).queryRecord(mRecordId, (record) -> {
            // If the record is not found, no view is filled, but the callback below still runs.
            if (record != null) {
                final TextView tvTitle = findViewById(R.id.tv_share_title);
                tvTitle.setText(record.title);

                final TextView tvDate = findViewById(R.id.tv_share_date);
                tvDate.setText(record.getDateString(true));

                record.showDays(2,
                        findViewById(R.id.tv_share_days1),
                        findViewById(R.id.tv_share_days2),
                        findViewById(R.id.tv_share_days3),
                        findViewById(R.id.tv_share_u1),
                        findViewById(R.id.tv_share_u2),
                        findViewById(R.id.tv_share_unit), 0);

                final TextView tvNote = findViewById(R.id.tv_share_note);
                tvNote.setText(record.something);

                record.showBgImage(findViewById(R.id.iv_share_bg), false);
            }

            // Completion is reported whether or not the record was found.
            if (callback != null) callback.updateDone();
        });
    }

    @Override
    protected void updateInfo(UpdateInfoCallback callback) {
        DataController.major(this).getWithYouDays(days -> {
            String appInfo;
            // With 1 day or fewer, the logo text is used. With 30 days, for example, "XX" in the
            // template becomes "30".
            if (days <= 1) {
                appInfo = getString(R.string.text_logo);
            } else {
                appInfo = getString(R.string.slib_with_you_info);
                appInfo = appInfo.replace("XX", "" + days);
            }
            if (callback != null) callback.doUpdate(appInfo);
        });
    }

    /**
     * The record ID travels as EXTRA_ID and is read back in parseIntentExtra.
     */
    public static void startActivityForResult(SActivityBase host, int id) {
        Intent intent = new Intent(host, ShareActivity.class);
        intent.putExtra(EXTRA_ID, id);
        startActivityForResult(host, intent);
    }

    private static void log(String msg) {
    }
}
