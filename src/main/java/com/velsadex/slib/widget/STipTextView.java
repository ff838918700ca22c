package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
    private ValueAnimator mAnim;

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
        final ValueAnimator anim = ValueAnimator.ofInt(0, FADE_MS * 2 + STAY_MS);
        anim.setDuration(FADE_MS * 2 + STAY_MS);
        anim.addUpdateListener(a -> {
            int t = (int) a.getAnimatedValue();
            setAlpha(Math.min(1f, Math.min(t, FADE_MS * 2 + STAY_MS - t) / (float) FADE_MS));
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // A cancelled effect (release) has already cleared mAnim and is not reported.
                if (mAnim != anim) return;
                mAnim = null;
                setVisibility(GONE);
                if (mOnEffectFinished != null) mOnEffectFinished.finished();
            }
        });
        mAnim = anim;
        setAlpha(0f);
        setVisibility(VISIBLE);
        anim.start();
    }

    public void release() {
        ValueAnimator anim = mAnim;
        mAnim = null;
        if (anim != null) anim.cancel();
        setVisibility(GONE);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
