/*
 * Adds start and end drawables given by resource id with a default gap, plus a static helper that
 * turns the underline paint flag on or off for any TextView.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.velsadex.slib.utils.SScreen;

/**
 * TextView with drawables set by resource id and an underline helper.
 */
public class STextView extends TextView {
    private static final String TAG = "STextView";
    private static final boolean DEBUG = false;

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the left and right drawables; 0 means none.
     */
    public void setDrawables(int leftResId, int rightResId) {
        log("setDrawables " + leftResId + " " + rightResId);
        // The ids go to the start and end slots, so in a right-to-left layout they swap sides. Top
        // and bottom are always cleared.
        setCompoundDrawablesRelativeWithIntrinsicBounds(leftResId, 0, rightResId, 0);
        // The 4 dp gap is only applied when no padding was set, so a value from XML stays.
        if (getCompoundDrawablePadding() == 0)
            setCompoundDrawablePadding((int) SScreen.dpToPx(4));
    }

    public static void setUnderline(TextView tv, boolean underline) {
        int flags = tv.getPaintFlags();
        // Only the underline bit changes. With flags 0x81, turning underline on adds 0x08 and
        // gives 0x89, and turning it off gives 0x81 again.
        tv.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
