/*
 * Shows or removes a red dot at the end of the text. The dot is a new 8 dp oval made on each call
 * and put in the end compound slot. Passing false clears that slot.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.velsadex.slib.utils.SScreen;

/**
 * A label with a red dot after its text, shown while something behind it is unseen (the
 * activity's red-dot manager calls setRedDot).
 */
public class SRedDotTextView extends TextView {
    private static final String TAG = "SRedDotTextView";
    private static final boolean DEBUG = false;

    public SRedDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence text, int textSizeSp, int colorResId) {
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setTextColor(getContext().getColor(colorResId));
    }

    public void setRedDot(boolean show) {
        log("setRedDot " + show);
        GradientDrawable dot = null;
        if (show) {
            // The size is in pixels for the current density; the gap to the text is half of it.
            int size = (int) SScreen.dpToPx(8);
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFE53935);
            dot.setSize(size, size);
            // Bounds must be set because setCompoundDrawablesRelative keeps each drawable's own
            // bounds. Without them the dot would have zero size.
            dot.setBounds(0, 0, size, size);
            setCompoundDrawablePadding(size / 2);
        }
        // The call replaces all four relative slots, so any other compound drawable on this view
        // is removed along with the dot.
        setCompoundDrawablesRelative(null, null, dot, null);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
