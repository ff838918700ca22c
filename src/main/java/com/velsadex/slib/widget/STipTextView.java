package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A tip that fades in, stays for a while and fades out; then the SOnEffectPlaying set with
 * setOnEffectFinished is told. Hidden until show(); release() stops it without telling.
 */
public class STipTextView extends TextView {
    private static final String TAG = "STipTextView";
    private static final boolean DEBUG = false;

    private static final int FADE_MS = 250;
    private static final int STAY_MS = 1200;

    private SOnEffectPlaying mOnEffectFinished;

    public STipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnEffectFinished(SOnEffectPlaying cb) {
        mOnEffectFinished = cb;
    }

    public void show() {
        log("show " + getText());
        release();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MS);
        // The timeline runs on the view's handler, so the tip stays its full time even when
        // animations are turned off.
        postDelayed(mFadeOut, FADE_MS + STAY_MS);
    }

    public void release() {
        removeCallbacks(mFadeOut);
        removeCallbacks(mEnd);
        animate().cancel();
        setVisibility(GONE);
    }

    private final Runnable mFadeOut = () -> {
        animate().alpha(0f).setDuration(FADE_MS);
        postDelayed(this.mEnd, FADE_MS);
    };

    private final Runnable mEnd = () -> {
        setVisibility(GONE);
        if (mOnEffectFinished != null) mOnEffectFinished.finished();
    };

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
