/*
 * Shows a dialog for managing record types: it lists every type after index 0 with a next arrow.
 * Tapping a row renames it, long-pressing offers a confirmed delete, and the add row creates a
 * type. Names come from STextInputActivity and pass through updateName, which drops empty,
 * unchanged and duplicate names. After an add or delete, DataController's completion callback
 * rebuilds the list with reloadList; after a rename, it replaces only that row.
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

public class RtManageDialog extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "RtManageDialog";

    private ViewGroup mDialogBody;
    private int mNextIndex;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_manage_type;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mDialogBody = dialog.findViewById(R.id.mgt_dlg_lay_body);
        mDialogBody.setOnClickListener(v -> dismiss());

        // reloadList is also called after adds and deletes, and each call sets the list data,
        // callbacks and mNextIndex again.
        reloadList(dialog);
    }

    private void reloadList(Dialog dialog) {
        List<RecordTypeListView.ItemData> data = new ArrayList<>();
        List<RecordType> types = DataController.major(getContext()).getRecordTypes();
        // Starting at 1 keeps entry 0 out of reach of rename and delete, so list position p refers
        // to type index p + 1.
        for (int i = 1; i < types.size(); i++) {
            RecordType rt = types.get(i);
            data.add(new RecordTypeListView.ItemData(rt, R.drawable.img_next_g));
        }
        RecordTypeListView slvList = dialog.findViewById(R.id.mgt_dlg_slv_list);
        // Mode 0 combined with img_next_g makes every row unselectable in RecordTypeListView, so
        // rows act only as buttons.
        slvList.setSelIconRes(0);
        slvList.setData(data);
        slvList.setItemClickCallback((position, item) -> {
            RecordTypeListView.ItemData itemData = slvList.getData(item);
            if (itemData == null) return;
            RecordType rt = itemData.rt;
            if (rt == null) return;
            // The input is prefilled with the current name, so submitting it unchanged is dropped
            // in updateName.
            STextInputActivity.startActivityForResult(
                    RtManageDialog.this,
                    getString(R.string.type_name),
                    rt.name,
                    getString(R.string.type_name),
                    DataController.TYPE_NAME_MAX,
                    (resultCode, intent) -> {
                        if (resultCode == 1 && intent != null) {
                            String name = intent.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            // position is the list position, later used to replace just this row.
                            updateName(dialog, position, rt, name);
                        }
                    });
        });
        slvList.setItemLongClickCallback((position, item) -> {
            RecordTypeListView.ItemData itemData = slvList.getData(item);
            if (itemData == null) return false;
            RecordType rt = itemData.rt;
            if (rt == null) return false;
            askConfirmDel(dialog, rt);
            // Returning true marks the long press as handled; null data returns false.
            return true;
        });

        // Looked up through mDialogBody, while the list is found through the dialog.
        View layAdd = mDialogBody.findViewById(R.id.mgt_dlg_lay_add);
        layAdd.setOnClickListener(v -> {
            STextInputActivity.startActivityForResult(
                    RtManageDialog.this,
                    getString(R.string.type_name),
                    "",
                    getString(R.string.type_name),
                    DataController.TYPE_NAME_MAX,
                    (resultCode, intent) -> {
                        if (resultCode == 1 && intent != null) {
                            String name = intent.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            updateName(dialog, mNextIndex, null, name);
                        }
                    });
        });
        // As in RecordTypesDialog, the add row hides only when the count exceeds TYPE_MAX.
        // mNextIndex is refreshed on every reload, e.g. 4 types give 4, then 5 after one add.
        if (types.size() > DataController.TYPE_MAX) {
            layAdd.setVisibility(View.GONE);
        } else {
            mNextIndex = types.size();
            layAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null rt means adding a new type. Example: renaming "Work" to "Work" returns before the
     * duplicate check, while renaming it to another existing name shows the prompt.
     */
    private void updateName(Dialog dialog, int position, RecordType rt, String name) {
        if (name == null || name.isEmpty()) return;
        String oldName = (rt != null ? rt.name : "");
        if (oldName.equals(name)) return;

        if (DataController.major(getContext()).typeNameExists(name)) {
            promptNameExists();
            return;
        }
        if (rt == null) {
            RecordType newType = new RecordType(name, name, mNextIndex);
            DataController.major(getContext()).addRecordType(newType, () -> {
                reloadList(dialog);
            });
        } else {
            // The display name changes in place before DataController completes, while rawName is
            // passed unchanged as the key and keeps the name the type was created with.
            rt.name = name;
            DataController.major(getContext()).editRecordType(rt.rawName, name, () -> {
                RecordTypeListView slvList = dialog.findViewById(R.id.mgt_dlg_slv_list);
                // Only the edited row is redrawn, with the same arrow icon.
                slvList.updateItemData(position, new RecordTypeListView.ItemData(rt, R.drawable.img_next_g));
            });
        }
    }

    /**
     * Deletion runs only when the prompt closes with result 1.
     */
    private void askConfirmDel(Dialog dialog, RecordType rt) {
        if (mDialogBody != null) {
            SPromptWindow prompt = new SPromptWindow(mDialogBody);
            prompt.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
            prompt.setOnWindowClosed(((result) -> {
                if (result == 1 && rt != null) {
                    DataController.major(getContext()).delRecordType(rt, () -> {
                        reloadList(dialog);
                    });
                }
            }));
            prompt.open(0, getString(R.string.del_type_question), null);
        }
    }

    private void promptNameExists() {
        if (mDialogBody != null) {
            SPromptWindow prompt = new SPromptWindow(mDialogBody);
            prompt.setupButtons(getString(R.string.slib_ok), 1, null, 0);
            prompt.open(0, getString(R.string.prompt_name_exists), null);
        }
    }

    /**
     * No state is passed in, since the dialog loads everything from DataController itself.
     */
    public static void showDialog(SActivityBase activity) {
        showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new RtManageDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
