/*
 * A dialog that lists every record type with the current one marked, reports the chosen type index
 * to a handler, and lets the user add a new type that is then reported as chosen. showDialog
 * creates the instance and, in onShowDialog, sets the current type and handler; setupViews reads
 * mCurType when building the rows. The add row opens a text-input activity whose result reaches
 * updateName, which checks for duplicates through DataController before adding and closing.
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

public class SelTypeDialog extends SDialogBase {
    private static final String TAG = "SelTypeDialog";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onItemClick(int type);
    }

    private ViewGroup mDialogBody;
    private SListView mSListView;
    /**
     * Index of the marked type; stays 0 if setCurType is never called.
     */
    private int mCurType;
    private EventHandler mEventHandler;
    /**
     * Index for a newly added type; set to the type count only when the add row is shown.
     */
    private int mNextIndex;

    private TypeItem mCurTypeItem;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_sel_type;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mDialogBody = dialog.findViewById(R.id.slt_dlg_lay_body);
        mDialogBody.setOnClickListener((v) -> {
            dismiss();
        });

        DataController dataController = DataController.getInstance(dialog.getContext());
        List<RecordType> types = dataController.getTypes();
        List<SListViewItem> items = new ArrayList<>();

        // Unlike the manage dialog, index 0 is listed too, so item.type equals the row's index in
        // the types list.
        for (int i = 0; i < types.size(); i++) {
            RecordType type = types.get(i);
            TypeItem item = new TypeItem(type);
            item.type = i;
            item.icon = 0;
            // The matching row becomes mCurTypeItem, which the click handler compares each tap
            // against.
            if (i == mCurType) {
                item.selected = true;
                mCurTypeItem = item;
            } else {
                item.selected = false;
            }
            item.setEventHandler(new TypeItem.EventHandler() {
                @Override
                public void onClick(TypeItem item, View v) {
                    // Tapping the already marked type just closes the dialog without calling the
                    // handler.
                    if (item.type == mCurTypeItem.type) {
                        dismiss();
                        return;
                    }
                    // Both the old and new rows are redrawn so the marker moves; the dialog stays
                    // open after the handler runs.
                    mCurTypeItem.selected = false;
                    mSListView.notifyDataChanged(mCurTypeItem.position);
                    mCurTypeItem = item;
                    mCurTypeItem.selected = true;
                    mSListView.notifyDataChanged(mCurTypeItem.position);

                    if (mEventHandler != null) {
                        mEventHandler.onItemClick(mCurTypeItem.type);
                    }
                }

                @Override
                public boolean onLongClick(TypeItem item) {
                    // Returns false; a long press has no action in this dialog.
                    return false;
                }
            });
            items.add(item);
        }
        // Looked up after the rows are built; the click handlers use it only later, when a row is
        // tapped.
        mSListView = dialog.findViewById(R.id.slt_dlg_slv_list);
        mSListView.init(items, TypeItem.getLayoutResMap());

        View vAdd = dialog.findViewById(R.id.slt_dlg_lay_add);
        vAdd.setOnClickListener((v) -> STextInputActivity.startActivityForResult(SelTypeDialog.this,
                        getString(R.string.type_name), "",
                        getString(R.string.type_name),
                        DataController.TYPE_NAME_MAX,
                        (resultCode, data) -> {
                            if (resultCode == 1 && data != null) {
                                String text = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                                updateName(text);
                            }
            }));
        // The add row is hidden once the count exceeds TYPE_MAX; otherwise five types make the new
        // index 5.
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
            // There is no rename path here, so any non-empty name is checked only for duplicates.
            if (dataController.typeNameExists(text)) {
                promptNameExists();
            } else {
                // The handler receives the same mNextIndex the new type was stored with, and the
                // dialog closes right after.
                dataController.addType(new RecordType(text, text, mNextIndex));
                if (mEventHandler != null) {
                    mEventHandler.onItemClick(mNextIndex);
                }
                dismiss();
            }
        }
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
     * Both private setters are reached only from the onShowDialog callback in showDialog.
     */
    private void setCurType(int curType) {
        mCurType = curType;
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public static void showDialog(SActivityBase activity, int curType, EventHandler eventHandler) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SelTypeDialog newInstance() {
                return new SelTypeDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SelTypeDialog sDlg = (SelTypeDialog) dlg;
                sDlg.setCurType(curType);
                sDlg.setEventHandler(eventHandler);
            }
        });
    }

    private static void log(String msg) {
    }
}
