package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.R;

/**
 * A page listing the authors' other works. Opening it clears the authors' works red dot.
 */
public class SAuthorsWorksActivity extends Activity {
    private static final String TAG = "SAuthorsWorksActivity";
    private static final boolean DEBUG = false;

    /** The red dot type of the settings' authors' works row. */
    private static final int RED_DOT_TYPE = 0x20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        STermsOfUseActivity.setupPage(this, R.string.slib_authors_works, R.string.slib_act_authors_works_text);
        new SRedDotManager(this).clear(RED_DOT_TYPE);
    }

    public static void startActivity(Context host) {
        if (host != null)
            host.startActivity(new Intent(host, SAuthorsWorksActivity.class));
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
