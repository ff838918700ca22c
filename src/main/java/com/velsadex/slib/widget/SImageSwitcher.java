package com.velsadex.slib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

/**
 * Two-position switch drawn in code: side A (off, grey) and side B (on, blue). setToSideA/B only
 * move it. A tap moves it to the other side and then tells the listener true when it left side B,
 * which is why the callers store the inverse of the boolean.
 */
public class SImageSwitcher extends View {
    private static final String TAG = "SImageSwitcher";
    private static final boolean DEBUG = false;

    public interface OnSideChangedListener {
        void onSideChanged(boolean wasSideB);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSideChangedListener mListener;
    private boolean mSideB;
    /** Knob position, 0 at side A and 1 at side B. */
    private float mPos;
    private ValueAnimator mAnim;

    public SImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> onTap());
    }

    public void setOnSideChangedListener(OnSideChangedListener l) {
        mListener = l;
    }

    public void setToSideA() {
        setSide(false, false);
    }

    public void setToSideB() {
        setSide(true, false);
    }

    /**
     * A tap by the user. Subclasses may decide differently.
     */
    protected void onTap() {
        boolean wasB = mSideB;
        setSide(!wasB, true);
        log("tapped, was B: " + wasB);
        if (mListener != null) mListener.onSideChanged(wasB);
    }

    protected void setSide(boolean sideB, boolean animate) {
        mSideB = sideB;
        if (mAnim != null) mAnim.cancel();
        mAnim = null;
        if (!animate) {
            mPos = sideB ? 1 : 0;
            invalidate();
            return;
        }
        mAnim = ValueAnimator.ofFloat(mPos, sideB ? 1 : 0).setDuration(150);
        mAnim.addUpdateListener(a -> {
            mPos = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnim.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) SScreen.dpToPx(52), widthMeasureSpec),
                resolveSize((int) SScreen.dpToPx(32), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float th = Math.min(h, w / 2), r = th / 2, l = getPaddingLeft(), t = getPaddingTop() + (h - th) / 2;
        mPaint.setColor(mPos > 0.5f ? 0xFF2F7DE1 : 0xFFB8B8B8);
        canvas.drawRoundRect(l, t, l + w, t + th, r, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(l + r + mPos * (w - th), t + r, r * 0.8f, mPaint);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
