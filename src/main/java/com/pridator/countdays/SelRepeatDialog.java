/*
 * Shows a three-choice repeat picker with a single row per choice, and highlights the row at
 * mCurIndex. showDialog creates the dialog through the library's show listener and passes in the
 * starting index and the handler. setupViews labels each row from Record.repeatName and gives it a
 * click lambda. A tap on the current row dismisses the dialog. A tap on any other row goes to
 * updateCont, which moves the highlight and notifies the handler, leaving the dialog open.
 */
package com.pridator.countdays;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;

public class SelRepeatDialog extends SDialogBase {
    /**
     * Receives the repeat index, from 0 to 2, after the selection changes.
     */
    public interface EventHandler {
        void onSelChanged(int index);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "SelRepeatDialog";

    /**
     * A colour of 0 is transparent, which clears the highlight from a row.
     */
    private final static int COLOR_BG_NORMAL = 0;
    /**
     * Position i holds the row for repeat index i, and the same i is passed to Record.repeatName.
     */
    private final static int TYPE_TV_ID[] = {R.id.srp_dlg_tv_0, R.id.srp_dlg_tv_1, R.id.srp_dlg_tv_2};
    private int mCurIndex = 0;
    private int mColorMaskHighlight;

    private EventHandler mEventHandler;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_sel_repeat;
    }

    @Override
    protected void setupViews(final Dialog dlg) {
        mColorMaskHighlight = ContextCompat.getColor(dlg.getContext(), R.color.colorAccentMaskLight);
        for (int i=0; i<TYPE_TV_ID.length; i++) {
            final TextView tv = dlg.findViewById(TYPE_TV_ID[i]);
            if (i < 3) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(Record.repeatName(dlg.getContext(), i));
                // The starting highlight reflects mCurIndex as it stands when setupViews runs.
                if (i == mCurIndex) {
                    tv.setBackgroundColor(mColorMaskHighlight);
                } else {
                    tv.setBackgroundColor(COLOR_BG_NORMAL);
                }
                // Each lambda captures its own copy of the loop index.
                final int index = i;
                tv.setOnClickListener(v -> {
                    // Selecting the row that is already selected closes the dialog instead of
                    // re-reporting the same value.
                    if (mCurIndex == index) {
                        dismiss();
                        return;
                    }
                    updateCont(dlg, index);
                });
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears the old row before mCurIndex is overwritten; for example, going from 0 to 2 clears
     * row 0, highlights row 2 and then reports 2.
     */
    private void updateCont(Dialog dlg, int index) {
        dlg.findViewById(TYPE_TV_ID[mCurIndex]).setBackgroundColor(COLOR_BG_NORMAL);
        dlg.findViewById(TYPE_TV_ID[index]).setBackgroundColor(mColorMaskHighlight);
        mCurIndex = index;
        // A null handler is allowed, in which case only the display changes.
        if (mEventHandler != null)
            mEventHandler.onSelChanged(mCurIndex);
    }

    /**
     * Not range checked; an index outside 0 to 2 throws when updateCont uses it as an array index.
     */
    private void setIndex(int index) {
        mCurIndex = index;
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public static void showDialog(final SActivityBase host, final int index, final EventHandler handler) {
        SDialogBase.showDialog(host, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SelRepeatDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(final SDialogBase dialog) {
                // newInstance only ever returns SelRepeatDialog, so this cast matches.
                final SelRepeatDialog srDialog = (SelRepeatDialog)dialog;
                srDialog.setIndex(index);
                srDialog.setEventHandler(handler);
            }
        });
    }

    private static void log(String msg) {
    }
}
