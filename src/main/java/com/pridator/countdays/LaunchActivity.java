/*
 * Launch entry point that only tells SLaunchActivityBase, through mainActivityClass(), to use
 * MainActivity as the main activity class.
 */
package com.pridator.countdays;

import android.util.Log;

import com.velsadex.slib.activity.SLaunchActivityBase;

public class LaunchActivity extends SLaunchActivityBase {
    private static final String TAG = "LaunchActivity";
    private static final boolean DEBUG = false;

    @Override
    public Class<?> mainActivityClass() {
        return MainActivity.class;
    }

    private static void log(String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
