/*
 * Builds the FAQ screen at creation: it clears one red-dot mark, makes the back view finish the
 * activity, then adds one TextView per string of the FAQ array to a vertical container. The index
 * parity decides each string's style, so the array must hold question, answer, question, answer in
 * that order.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SRedDotManager;

/** The FAQ page: questions and answers from the slib_faq_items array, in pairs. Opening it clears the FAQ red dot. */
public class SFaq extends Activity {
    private static final String TAG = "SFaq";
    private static final boolean DEBUG = false;

    /**
     * Starts the page from the given activity with a plain explicit intent; no extras are read by
     * onCreate.
     */
    public static void startActivity(Activity host) {
        host.startActivity(new Intent(host, SFaq.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_faq);
        new SRedDotManager(this).clear(0x10000); // the settings' FAQ row
        findViewById(R.id.slib_faq_tv_back).setOnClickListener(v -> finish());
        LinearLayout lay = findViewById(R.id.slib_faq_lay_items);
        String[] items = getResources().getStringArray(R.array.slib_faq_items);
        for (int i = 0; i < items.length; i++) {
            // Even indices are questions and odd are answers; for an array of five, indices 0, 2
            // and 4 are questions and the last one has no answer below it.
            boolean question = i % 2 == 0;
            TextView tv = new TextView(this);
            tv.setText(items[i]);
            tv.setTextSize(question ? 16 : 14);
            tv.setTextColor(getColor(question ? R.color.colorMajorText : R.color.colorMinorText));
            if (question) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                // Padding is in pixels; the first question gets no top gap, and each later
                // question gets 40 px to set its pair apart from the answer above.
                tv.setPadding(0, i == 0 ? 0 : 40, 0, 8);
            }
            lay.addView(tv);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
