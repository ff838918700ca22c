/*
 * Shows a bar that fades in on show(cb) and fades out on dismiss(). The callback stored by show is
 * handed the boolean of the view that was tapped. mShowing, not the visibility, says whether the
 * bar is up: it flips at once, while the visibility only follows after the 200 ms fade. release()
 * drops the callback and hides the bar with no animation.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velsadex.slib.R;

/**
 * A bar telling that an ad is ready. Tapping its message asks for the ad directly (withDlg
 * false), its details button asks through the ad dialog (withDlg true); the close button only
 * dismisses it.
 */
public class SAdNotifyBar extends LinearLayout {
    private static final String TAG = "SAdNotifyBar";
    private static final boolean DEBUG = false;

    public interface Callback {
        void onClick(boolean withDlg);
    }

    private Callback mCallback;
    private boolean mShowing;

    public SAdNotifyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background only gets filled in when the layout gave none, so a background set in XML
        // wins.
        if (getBackground() == null) setBackgroundColor(0xEE37474F);
        inflate(context, R.layout.slib_ad_notify_bar, this);
        findViewById(R.id.slib_anb_tv_msg).setOnClickListener(v -> click(false));
        findViewById(R.id.slib_anb_tv_details).setOnClickListener(v -> click(true));
        findViewById(R.id.slib_anb_tv_close).setOnClickListener(v -> dismiss());
        // The bar starts hidden and takes no space until show() is called.
        setVisibility(GONE);
    }

    public void show(Callback cb) {
        log("show");
        mCallback = cb;
        mShowing = true;
        // Cancelling a running fade-out also drops its end action, so that action cannot set the
        // bar to GONE after this show.
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200);
    }

    public void dismiss() {
        // Repeated calls are ignored, so the fade starts and the callback is cleared only once.
        if (!mShowing) return;
        log("dismiss");
        mShowing = false;
        mCallback = null;
        animate().alpha(0f).setDuration(200).withEndAction(() -> setVisibility(GONE));
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void release() {
        mShowing = false;
        mCallback = null;
        animate().cancel();
        setVisibility(GONE);
    }

    private void click(boolean withDlg) {
        // The callback is read before dismiss() clears it, and the bar is already dismissed when
        // the callback runs, so the callback may call show() again.
        Callback cb = mCallback;
        dismiss();
        if (cb != null) cb.onClick(withDlg);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
