/*
 * A dialog that lists the record types from index 1 on and lets the user rename, add or delete
 * them through DataController. Each tap opens a text-input activity whose result flows into
 * updateName, a long press asks for delete confirmation, and the add row reuses the same input
 * path with mCurTypeItem cleared. mCurTypeItem is the shared state that tells updateName and the
 * delete callback which type is being changed. After an add or delete the whole list is rebuilt;
 * after a rename only the edited row is redrawn.
 */
package com.pridator.countdays;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class ManageTypeDialog extends SDialogBase {
    private static final String TAG = "ManageTypeDialog";
    private static final boolean DEBUG = false;

    private ViewGroup mDialogBody;
    private SListView mSListView;
    /**
     * Index given to a newly added type; set to the type count when the add row is shown and left
     * unchanged when it is hidden.
     */
    private int mNextIndex;

    /**
     * The item being renamed or deleted, or null while adding a new type; it is set before each
     * input activity or prompt opens.
     */
    private TypeItem mCurTypeItem;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_manage_type;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mDialogBody = dialog.findViewById(R.id.mgt_dlg_lay_body);
        mDialogBody.setOnClickListener(v -> dismiss());

        mSListView = dialog.findViewById(R.id.mgt_dlg_slv_list);
        // Must run after mDialogBody is set, because reloadList looks up the add row inside it.
        reloadList();
    }

    private void reloadList() {
        DataController dataController = DataController.getInstance(getContext());
        List<RecordType> types = dataController.getTypes();

        List<SListViewItem> items = new ArrayList<>();
        // The loop starts at 1, so the type at index 0 never appears here and cannot be renamed or
        // deleted. item.type keeps the index into the types list, so the third type gets type 2 at
        // list position 1.
        for (int i = 1; i < types.size(); i++) {
            RecordType type = types.get(i);
            TypeItem item = new TypeItem(type);
            item.type = i;
            item.icon = R.drawable.img_next_g;
            item.selected = false;
            item.setEventHandler(new TypeItem.EventHandler() {
                @Override
                public void onClick(TypeItem item, View v) {
                    mCurTypeItem = item;
                    STextInputActivity.startActivityForResult(ManageTypeDialog.this,
                            getString(R.string.type_name),
                            mCurTypeItem.getRecordType().name,
                            getString(R.string.type_name),
                            DataController.TYPE_NAME_MAX,
                            (resultCode, data) -> {
                                // A result code of 1 is treated as confirmed input; any other code
                                // or missing data leaves the type unchanged.
                                if (resultCode == 1 && data != null) {
                                    String text = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                                    updateName(text);
                                }
                    });
                }

                @Override
                public boolean onLongClick(TypeItem item) {
                    mCurTypeItem = item;
                    askConfirmDel();
                    return true;
                }
            });
            items.add(item);
        }
        // Replaces all rows and their handlers, so positions are recomputed after each add or
        // delete.
        mSListView.init(items, TypeItem.getLayoutResMap());
        View vAdd = mDialogBody.findViewById(R.id.mgt_dlg_lay_add);
        vAdd.setOnClickListener((v) -> {
            // Clearing mCurTypeItem makes updateName add a new type instead of renaming one.
            mCurTypeItem = null;
            STextInputActivity.startActivityForResult(this,
                    getString(R.string.type_name), "",
                    getString(R.string.type_name),
                    DataController.TYPE_NAME_MAX,
                    (resultCode, data) -> {
                        if (resultCode == 1 && data != null) {
                            String text = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            updateName(text);
                        }
                    });
        });
        // The add row is hidden once the count exceeds TYPE_MAX. Otherwise mNextIndex becomes the
        // current count, so four types give the new one index 4.
        if (types.size() > DataController.TYPE_MAX) {
            vAdd.setVisibility(View.GONE);
        } else {
            mNextIndex = types.size();
            vAdd.setVisibility(View.VISIBLE);
        }
    }

    private void updateName(String text) {
        if (text == null) {
            return;
        }
        DataController dataController = DataController.getInstance(getContext());
        if (!text.isEmpty()) {
            // For a rename, text equal to the current name is ignored; for an add, the text is
            // compared with an empty string, which never matches non-empty text. A name already in
            // use shows a prompt instead of saving.
            if (!(mCurTypeItem != null ? mCurTypeItem.getRecordType().name : "").equals(text)) {
                if (dataController.typeNameExists(text)) {
                    promptNameExists();
                } else {
                    if (mCurTypeItem == null) {
                        // New types use the text as both name and raw name, with mNextIndex as
                        // their index.
                        dataController.addType(new RecordType(text, text, mNextIndex));
                    } else {
                        RecordType type = mCurTypeItem.getRecordType();
                        if (type != null) {
                            // The in-memory name changes first; editType then receives the old raw
                            // name, the new text and the stored index.
                            type.name = text;
                            dataController.editType(type.rawName, text, mCurTypeItem.type);
                        }
                    }
                    // An add rebuilds the list to show the new row; a rename only redraws the
                    // edited row at its position.
                    if (mCurTypeItem == null) {
                        reloadList();
                    } else {
                        mSListView.notifyDataChanged(mCurTypeItem.position);
                    }
                }
            }
        }
    }

    private void askConfirmDel() {
        if (mDialogBody == null) {
            return;
        }

        SPromptWindow wndDlg = new SPromptWindow(mDialogBody);
        wndDlg.setupButtons(getString(R.string.slib_ok), 1,
                getString(R.string.slib_cancel), 1);
        // On close with result 1 and a current item, the type is looked up by its stored index,
        // deleted, and the list rebuilt.
        wndDlg.setOnWindowClosed((result) -> {
            if (result == 1 &&
                mCurTypeItem != null) {
                DataController dataController = DataController.getInstance(getContext());
                dataController.delType(dataController.getRecordType(mCurTypeItem.type));
                reloadList();
            }
        });
        wndDlg.open(0, getString(R.string.del_type_question), null);
    }

    private void promptNameExists() {
        if (mDialogBody == null) {
            return;
        }

        SPromptWindow wndDlg = new SPromptWindow(mDialogBody);
        wndDlg.setupButtons(getString(R.string.slib_ok), 1,
                null, 0);
        wndDlg.open(0, getString(R.string.prompt_name_exists), null);
    }

    /**
     * Each call creates a fresh dialog under TAG; nothing is configured after creation.
     */
    public static void showDialog(SActivityBase activity) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public ManageTypeDialog newInstance() {
                return new ManageTypeDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
            }
        });
    }

    private static void log(String msg) {
    }
}
