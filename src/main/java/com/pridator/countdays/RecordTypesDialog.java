/*
 * Shows a dialog for picking a record type, which also lets the user add one. showDialog hands
 * over the current type and a handler, and setupViews lists every type from DataController with no
 * selection icon, so the selected row gets the accent background. Clicking another row reports its
 * position, while clicking the current row dismisses. The add row opens a text input, and once
 * DataController has stored the new type, its index is reported and the dialog closes.
 */
package com.pridator.countdays;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.SPromptWindow;

import java.util.ArrayList;
import java.util.List;

public class RecordTypesDialog extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "RecordTypesDialog";

    public interface EventHandler {
        void onItemClick(int type);
    }

    private ViewGroup mDialogBody;
    private int mCurType;
    private int mNextIndex;
    private EventHandler mEventHandler;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_sel_type;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mDialogBody = dialog.findViewById(R.id.slt_dlg_lay_body);
        // A tap on the body container itself closes the dialog.
        mDialogBody.setOnClickListener(v -> dismiss());

        List<RecordTypeListView.ItemData> data = new ArrayList<>();
        List<RecordType> types = DataController.major(getContext()).getRecordTypes();
        // Unlike RecordTypesBubble, entry 0 is listed as stored, so list positions equal type
        // indexes.
        for (int i = 0; i < types.size(); i++) {
            RecordType rt = types.get(i);
            data.add(new RecordTypeListView.ItemData(rt));
        }
        RecordTypeListView slvList = dialog.findViewById(R.id.slt_dlg_slv_list);
        slvList.setSelIconRes(0);
        slvList.setData(data);
        slvList.setSelected(mCurType);
        // A new pick is reported but the dialog stays open; only clicking the already current row
        // dismisses here.
        slvList.setItemClickCallback((position, item) -> {
            if (position == mCurType) {
                dismiss();
                return;
            }
            mCurType = position;
            if (mEventHandler != null) {
                mEventHandler.onItemClick(mCurType);
            }
        });

        View layAdd = dialog.findViewById(R.id.slt_dlg_lay_add);
        layAdd.setOnClickListener(v -> {
            STextInputActivity.startActivityForResult(
                    RecordTypesDialog.this,
                    getString(R.string.type_name),
                    "",
                    getString(R.string.type_name),
                    DataController.TYPE_NAME_MAX,
                    (resultCode, intent) -> {
                        // Only result code 1 with an intent is accepted; any other outcome, such
                        // as a cancel, is ignored.
                        if (resultCode == 1 && intent != null) {
                            String name = intent.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            updateName(name);
                        }
                    });
        });
        // The add row is hidden only when the count exceeds TYPE_MAX. Otherwise mNextIndex becomes
        // the count, e.g. 5 types give index 5, used both as the new type's imageId and as the
        // reported position.
        if (types.size() > DataController.TYPE_MAX) {
            layAdd.setVisibility(View.GONE);
        } else {
            mNextIndex = types.size();
            layAdd.setVisibility(View.VISIBLE);
        }
    }

    private void updateName(String name) {
        // Null or empty names are dropped silently; an existing name shows a prompt instead of
        // adding a duplicate.
        if (name == null || name.isEmpty()) return;

        if (DataController.major(getContext()).typeNameExists(name)) {
            promptNameExists();
            return;
        }
        // Raw name and display name both start as the typed name.
        RecordType rt = new RecordType(name, name, mNextIndex);
        // Reporting and dismissing wait for DataController's completion callback.
        DataController.major(getContext()).addRecordType(rt, () -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(mNextIndex);
            }
            dismiss();
        });
    }

    /**
     * A single OK button; with no dialog body yet, nothing is shown.
     */
    private void promptNameExists() {
        if (mDialogBody != null) {
            SPromptWindow prompt = new SPromptWindow(mDialogBody);
            prompt.setupButtons(getString(R.string.slib_ok), 1, null, 0);
            prompt.open(0, getString(R.string.prompt_name_exists), null);
        }
    }

    private void setCurType(int curType) {
        mCurType = curType;
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * SDialogBase creates the dialog through newInstance, and curType and the handler reach it
     * only through onShowDialog, since the constructor sets neither.
     */
    public static void showDialog(SActivityBase activity, int curType, EventHandler handler) {
        showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new RecordTypesDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                RecordTypesDialog rtd = (RecordTypesDialog) dialog;
                rtd.setCurType(curType);
                rtd.setEventHandler(handler);
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
