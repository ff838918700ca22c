/*
 * Shows the terms of use in the library's shared text page. setupPage lets other single-text pages
 * build the same layout with their own title and text.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A page with the terms of use.
 */
public class STermsOfUseActivity extends Activity {
    private static final String TAG = "STermsOfUseActivity";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setupPage(this, R.string.slib_act_terms_of_use, R.string.slib_act_terms_of_use_text);
    }

    /**
     * Shows the text page layout with a title, a text and a back button.
     */
    static void setupPage(Activity activity, int titleResId, int textResId) {
        // Must come before the findViewById calls, which look up views of this layout; the back
        // button only finishes the given activity.
        activity.setContentView(R.layout.slib_activity_text_page);
        ((TextView) activity.findViewById(R.id.slib_page_tv_title)).setText(titleResId);
        ((TextView) activity.findViewById(R.id.slib_page_tv_text)).setText(textResId);
        activity.findViewById(R.id.slib_page_btn_back).setOnClickListener(v -> activity.finish());
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
