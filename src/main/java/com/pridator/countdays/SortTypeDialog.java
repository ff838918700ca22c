/*
 * Shows a dialog of sort orders with one text view per SortType code. The current order is
 * highlighted, and a new choice is reported through an EventHandler. showDialog creates the dialog
 * through the base class, and its onShowDialog hook sets the starting index and handler, which
 * setupViews reads when it paints the highlight from mCurIndex. Tapping the row that is already
 * selected dismisses the dialog. Tapping another row moves the highlight and notifies the handler
 * while the dialog stays open.
 */
package com.pridator.countdays;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;

public class SortTypeDialog extends SDialogBase {
    private static final String TAG = "SortTypeDialog";
    private static final boolean DEBUG = false;

    /**
     * One view id per sort type. Entries at or beyond SortType.size() are hidden in setupViews.
     */
    private static final int[] TYPE_TV_ID = {
        R.id.sts_dlg_tv_0,
        R.id.sts_dlg_tv_1,
        R.id.sts_dlg_tv_2,
        R.id.sts_dlg_tv_3,
        R.id.sts_dlg_tv_4
    };

    public interface EventHandler {
        void onSelChanged(int index);
    }

    private static final int COLOR_BG_NORMAL = 0;

    private EventHandler mEventHandler;
    private int mCurIndex = 0;
    private int mColorMaskHighlight;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_sort_type;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mColorMaskHighlight = ContextCompat.getColor(dialog.getContext(), R.color.colorAccentMaskLight);
        for (int i = 0; i < TYPE_TV_ID.length; i++) {
            TextView tv = dialog.findViewById(TYPE_TV_ID[i]);
            if (i < SortType.size()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(SortType.getName(dialog.getContext(), i));
                if (i == mCurIndex) {
                    tv.setBackgroundColor(mColorMaskHighlight);
                }
                else {
                    tv.setBackgroundColor(COLOR_BG_NORMAL);
                }
                // Copied into a fresh local on each pass so that each click listener captures its
                // own row index.
                int index = i;
                tv.setOnClickListener(v -> {
                    if (mCurIndex == index) {
                        dismiss();
                        return;
                    }

                    updateCont(dialog, index);
                });
            }
            else {
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The old row is cleared before the new one is highlighted. This relies on mCurIndex still
     * holding the previous index; assigning it first would leave the old highlight in place.
     */
    private void updateCont(Dialog dialog, int index) {
        dialog.findViewById(TYPE_TV_ID[mCurIndex]).setBackgroundColor(COLOR_BG_NORMAL);
        dialog.findViewById(TYPE_TV_ID[index]).setBackgroundColor(mColorMaskHighlight);

        mCurIndex = index;
        if (mEventHandler != null) {
            mEventHandler.onSelChanged(index);
        }
    }

    private void setIndex(int index) {
        mCurIndex = index;
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public static void showDialog(SActivityBase host, final int index, EventHandler eventHandler) {
        showDialog(host, new OnShowDialogListener() {
            @Override
            public SortTypeDialog newInstance() {
                return new SortTypeDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SortTypeDialog dialog = (SortTypeDialog) dlg;
                dialog.setIndex(index);
                dialog.setEventHandler(eventHandler);
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
