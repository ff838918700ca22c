package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velsadex.slib.activity.SActivityBase;

import java.util.function.Consumer;

/**
 * Base of the library's and the app's dialogs: a window sized by the root of layoutResId(), set
 * up by setupViews. showDialog lets the listener configure the new instance before its views are
 * built. A dialog recreated by the system without that configuration closes itself.
 */
@SuppressWarnings("deprecation")
public abstract class SDialogBase extends DialogFragment {
    private static final String TAG = "SDialogBase";
    private static final boolean DEBUG = false;

    public interface OnShowDialogListener {
        SDialogBase newInstance();

        String tag();

        /** Called on the new instance before its views are built. */
        void onShowDialog(SDialogBase dialog);
    }

    private boolean mConfigured;

    protected abstract int layoutResId();

    /** The dialog's content is already layoutResId(). */
    protected abstract void setupViews(Dialog dialog);

    public static void showDialog(SActivityBase host, OnShowDialogListener listener) {
        if (host == null || host.isFinishing() || host.isDestroyed())
            return;
        FragmentManager fm = host.getFragmentManager();
        String tag = listener.tag();
        // A second tap while the same dialog is showing does nothing.
        if (tag != null && fm.findFragmentByTag(tag) != null)
            return;
        SDialogBase dialog = listener.newInstance();
        dialog.mConfigured = true;
        listener.onShowDialog(dialog);
        log("show " + tag);
        try {
            dialog.show(fm, tag);
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // The host has saved its state: the dialog can't be shown now.
            log("show " + tag + ": " + e);
        }
    }

    /**
     * Shows a new cls, tagged with its simple name; init sets it up before its views are built.
     */
    protected static <T extends SDialogBase> void showDialog(SActivityBase host, Class<? extends T> cls, Consumer<T> init) {
        showDialog(host, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                try {
                    return cls.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public String tag() {
                return cls.getSimpleName();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                init.accept(cls.cast(dialog));
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        if (!mConfigured)
            return dialog;
        dialog.setContentView(layoutResId());
        dialog.setCanceledOnTouchOutside(true);
        setupViews(dialog);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mConfigured) {
            dismissAllowingStateLoss();
            return;
        }
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        ViewGroup content = window != null ? window.findViewById(android.R.id.content) : null;
        if (content == null || content.getChildCount() == 0)
            return;
        // The window takes the layout root's size: match_parent fills the screen, anything else
        // wraps. A full-height layout brings its own mask, so the window is not dimmed.
        ViewGroup.LayoutParams lp = content.getChildAt(0).getLayoutParams();
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(lp.width == match ? match : wrap, lp.height == match ? match : wrap);
        if (lp.height == match)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
