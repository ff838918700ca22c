/*
 * Shows a popup body inside a full overlay. On each show, the body's size is asked from the
 * subclass, and its margins are worked out from where the anchor sits in the window relative to
 * the overlay. Then the body fades and stretches in from its top edge. The subclass hooks run
 * before the state changes: goingToShow on show and goingToHide on hide. mShowing guards hide so
 * that only one fade-out runs.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velsadex.slib.utils.SScreen;

/**
 * An overlay holding a popup body (getItemLayout, sized by getBodyParams). show(anchor, x, y)
 * places the body's top centre at (x, y) inside the anchor. The overlay itself takes no touches,
 * so views outside the body stay usable.
 */
public abstract class SBubbleBase extends FrameLayout {
    private static final String TAG = "SBubbleBase";
    private static final boolean DEBUG = false;

    public static class BodyParams {
        public int width;
        public int height;
    }

    private View mBody;
    private boolean mShowing;

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Laid out but hidden, so its position is known for the first show.
        setVisibility(INVISIBLE);
    }

    protected abstract BodyParams getBodyParams();

    protected abstract int getItemLayout();

    protected void goingToShow() {
    }

    protected void goingToHide() {
    }

    public void show(View anchor, float x, float y) {
        log("show");
        if (mBody == null) {
            // The body is inflated only on the first show and is reused after that, so
            // getItemLayout is asked once.
            mBody = LayoutInflater.from(getContext()).inflate(getItemLayout(), this, false);
            // Being clickable, the body takes in taps that land on it, so they don't fall through
            // to the views below.
            mBody.setClickable(true);
            float px8 = SScreen.dpToPx(8);
            if (mBody.getBackground() == null) {
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xFFFFFFFF);
                bg.setCornerRadius(px8);
                mBody.setBackground(bg);
            }
            mBody.setElevation(px8);
            addView(mBody);
        }
        // The size is asked again on every show, so a subclass may change it between shows.
        BodyParams bp = getBodyParams();
        int[] anchorPos = new int[2], me = new int[2];
        anchor.getLocationInWindow(anchorPos);
        getLocationInWindow(me);
        LayoutParams lp = new LayoutParams(bp.width, bp.height);
        // The horizontal centre is put at x and then clamped into the overlay. Take an anchor at
        // 100 px, the overlay at 0, x of 50, a width of 200 and an overlay 300 wide: 100 + 50 -
        // 100 gives 50, which stays. With x of 0 the result is -100, which becomes 0. When the
        // overlay is narrower than the body, the result is 0.
        lp.leftMargin = Math.max(0, Math.min(Math.round(anchorPos[0] - me[0] + x - bp.width / 2f), getWidth() - bp.width));
        // The top is not clamped, so a large y can push the body past the overlay's bottom.
        lp.topMargin = Math.round(anchorPos[1] - me[1] + y);
        mBody.setLayoutParams(lp);
        goingToShow();
        mShowing = true;
        setVisibility(VISIBLE);
        mBody.animate().cancel();
        // The pivot is the top centre, so the 0.8 to 1 vertical scale grows downward from the
        // point that was given.
        mBody.setPivotX(bp.width / 2f);
        mBody.setPivotY(0);
        mBody.setAlpha(0f);
        mBody.setScaleY(0.8f);
        mBody.animate().alpha(1f).scaleY(1f).setDuration(150);
    }

    public void hide() {
        // mShowing is only set by show(), which has made mBody by then, so mBody is never null
        // past this check.
        if (!mShowing) return;
        log("hide");
        mShowing = false;
        goingToHide();
        // The overlay goes INVISIBLE rather than GONE, so it keeps its layout and position for the
        // next show.
        mBody.animate().alpha(0f).setDuration(150).withEndAction(() -> setVisibility(INVISIBLE));
    }

    public boolean isShowing() {
        return mShowing;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
