package com.velsadex.slib.widget;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A message with up to two buttons over a dimmed mask, laid over an activity's content or over a
 * container (the nearest FrameLayout at or above it). It closes on a button (reported as 1 or 2),
 * on a tap on the mask or on back (reported as 0).
 */
public class SPromptWindow {
    private static final String TAG = "SPromptWindow";
    private static final boolean DEBUG = false;

    public interface OnWindowClosed {
        void onClosed(int button);
    }

    /** Asked before closing; false keeps the window open. */
    interface Checker {
        boolean canClose(int button);
    }

    private static final int[] BUTTON_IDS = {R.id.slib_pw_btn1, R.id.slib_pw_btn2};

    private final ViewGroup mParent;
    private final View mRoot;
    private OnWindowClosed mOnWindowClosed;
    Checker mChecker;
    private boolean mOpen;

    public SPromptWindow(Activity activity) {
        this((ViewGroup) activity.findViewById(android.R.id.content));
    }

    public SPromptWindow(ViewGroup parent) {
        while (!(parent instanceof FrameLayout) && parent.getParent() instanceof ViewGroup)
            parent = (ViewGroup) parent.getParent();
        mParent = parent;
        mRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.slib_prompt_window, parent, false);
        mRoot.setOnClickListener(v -> close(0));
        mRoot.setOnKeyListener((v, keyCode, e) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (e.getAction() == KeyEvent.ACTION_UP) close(0);
            return true;
        });
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            final int button = i + 1;
            mRoot.findViewById(BUTTON_IDS[i]).setOnClickListener(v -> close(button));
        }
    }

    /**
     * Button 1 and 2 texts; a null text or a flag of 0 hides that button.
     */
    public void setupButtons(String text1, int flag1, String text2, int flag2) {
        setupButton(0, text1, flag1);
        setupButton(1, text2, flag2);
    }

    private void setupButton(int index, String text, int flag) {
        TextView btn = mRoot.findViewById(BUTTON_IDS[index]);
        btn.setText(text);
        btn.setVisibility(text == null || flag == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnWindowClosed(OnWindowClosed l) {
        mOnWindowClosed = l;
    }

    /**
     * Shows the window, or updates the texts of an open one. iconResId 0 and a null title show
     * neither.
     */
    public void open(int iconResId, String message, String title) {
        log("open " + message);
        TextView tv = mRoot.findViewById(R.id.slib_pw_tv_title);
        tv.setText(title);
        tv.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tv = mRoot.findViewById(R.id.slib_pw_tv_msg);
        tv.setText(message);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        if (mOpen) return;
        mOpen = true;
        mRoot.animate().cancel();
        if (mRoot.getParent() == null) mParent.addView(mRoot);
        mRoot.setAlpha(0f);
        mRoot.animate().alpha(1f).setDuration(150);
        mRoot.requestFocus();
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** The container under the message, for extra views (e.g. SPwdProtSwitcher's fields). */
    ViewGroup extra() {
        return mRoot.findViewById(R.id.slib_pw_lay_extra);
    }

    public void close(int button) {
        if (!mOpen || (mChecker != null && !mChecker.canClose(button))) return;
        log("close " + button);
        mOpen = false;
        mRoot.animate().alpha(0f).setDuration(150).withEndAction(() -> mParent.removeView(mRoot));
        if (mOnWindowClosed != null) mOnWindowClosed.onClosed(button);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
