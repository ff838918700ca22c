/*
 * Shows a four-choice pattern picker in which each choice is a pair of rows, a name and a note,
 * and the pair at mCurIndex carries the highlight colour. showDialog creates the instance through
 * the library's show listener and hands it the starting index and the handler. setupViews fills
 * both rows of each choice from Record and points both at onItemClicked. Tapping a different
 * choice moves the highlight and reports the new index to the handler, while the dialog stays
 * open. Tapping the choice that is already selected dismisses the dialog without any report.
 */
package com.pridator.countdays;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;

public class SelPatternDialog extends SDialogBase {
    /**
     * Receives the index of a newly selected pattern, from 0 to 3. It is called only when the
     * selection actually changes.
     */
    public interface EventHandler {
        void onSelChanged(int index);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "SelPatternDialog";

    /**
     * A colour int of 0 is fully transparent ARGB, so unselected rows show whatever lies behind
     * them.
     */
    private final static int COLOR_BG_NORMAL = 0;
    /**
     * This array and the note array below are parallel: position i in each holds the rows for
     * pattern index i, and the same i is passed to Record for the texts.
     */
    private final static int TYPE_TV_ID[] = {R.id.spt_dlg_tv_0, R.id.spt_dlg_tv_1, R.id.spt_dlg_tv_2, R.id.spt_dlg_tv_3};
    private final static int TYPE_NOTE_TV_ID[] = {R.id.spt_dlg_tv_0n, R.id.spt_dlg_tv_1n, R.id.spt_dlg_tv_2n, R.id.spt_dlg_tv_3n};
    /**
     * Indexes both ID arrays in onItemClicked, so it must stay within 0 to 3.
     */
    private int mCurIndex = 0;
    private int mColorMaskHighlight;

    private EventHandler mEventHandler;
    @Override
    protected int layoutResId() { return R.layout.dialog_sel_pattern; }

    @Override
    protected void setupViews(final Dialog dlg) {
        // The highlight colour is resolved from the dialog's context each time the views are
        // built, before any row is painted.
        mColorMaskHighlight = ContextCompat.getColor(dlg.getContext(), R.color.colorAccentMaskLight);
        for (int i=0; i< TYPE_TV_ID.length; i++) {
            final TextView tv = dlg.findViewById(TYPE_TV_ID[i]);
            final TextView tvNote = dlg.findViewById(TYPE_NOTE_TV_ID[i]);
            if (i < 4) {
                tv.setVisibility(View.VISIBLE);
                tvNote.setVisibility(View.VISIBLE);
                tv.setText(Record.patternName(dlg.getContext(), i));
                tvNote.setText(Record.patternNote(dlg.getContext(), i));
                // The initial highlight follows whatever mCurIndex holds at the moment setupViews
                // runs.
                if (i == mCurIndex) {
                    tv.setBackgroundColor(mColorMaskHighlight);
                    tvNote.setBackgroundColor(mColorMaskHighlight);
                } else {
                    tv.setBackgroundColor(COLOR_BG_NORMAL);
                    tvNote.setBackgroundColor(COLOR_BG_NORMAL);
                }
                // Copies i into an effectively final local so that each lambda keeps its own
                // index.
                final int index = i;
                // The name row and the note row of a choice share one handler, so a tap on either
                // selects the same index.
                tv.setOnClickListener(v -> onItemClicked(dlg, index));
                tvNote.setOnClickListener(v -> onItemClicked(dlg, index));
            } else {
                tv.setVisibility(View.INVISIBLE);
                tvNote.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * For example, with mCurIndex 1 a tap on choice 3 clears both rows of 1, highlights both rows
     * of 3, sets mCurIndex to 3 and calls onSelChanged(3); a second tap on 3 only dismisses.
     */
    private void onItemClicked(Dialog dlg, int index) {
        if (mCurIndex == index) {
            dismiss();
            return;
        }
        // The old rows are cleared while mCurIndex still points at them; if mCurIndex were
        // assigned first, the previous highlight would be left on screen.
        dlg.findViewById(TYPE_TV_ID[mCurIndex]).setBackgroundColor(COLOR_BG_NORMAL);
        dlg.findViewById(TYPE_NOTE_TV_ID[mCurIndex]).setBackgroundColor(COLOR_BG_NORMAL);
        dlg.findViewById(TYPE_TV_ID[index]).setBackgroundColor(mColorMaskHighlight);
        dlg.findViewById(TYPE_NOTE_TV_ID[index]).setBackgroundColor(mColorMaskHighlight);
        mCurIndex = index;
        // The handler is optional; without one the highlight still moves.
        if (mEventHandler != null)
            mEventHandler.onSelChanged(mCurIndex);
    }

    /**
     * Not range checked; a value outside 0 to 3 would throw ArrayIndexOutOfBoundsException on the
     * first tap of a different choice.
     */
    private void setIndex(int index) {
        mCurIndex = index;
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * The index and handler are captured and applied in onShowDialog to the instance that
     * newInstance created.
     */
    public static void showDialog(final SActivityBase host, final int index, final EventHandler handler) {
        SDialogBase.showDialog(host, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() { return new SelPatternDialog(); }

            @Override
            public String tag() { return TAG; }

            @Override
            public void onShowDialog(final SDialogBase dialog) {
                // The cast holds because newInstance always returns a SelPatternDialog.
                final SelPatternDialog spDialog = (SelPatternDialog)dialog;
                spDialog.setIndex(index);
                spDialog.setEventHandler(handler);
            }
        });
    }

    private static void log(String msg) {}
}
