/*
 * Forwards a launcher or deep-link start to the activity the subclass names in mainActivityClass.
 * It copies the incoming extras and data uri, then finishes, so it leaves no screen of its own in
 * the back stack.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Launcher entry: starts mainActivityClass(), passing on the launch intent's extras and data,
 * and finishes.
 */
public abstract class SLaunchActivityBase extends Activity {
    private static final String TAG = "SLaunchActivityBase";
    private static final boolean DEBUG = false;

    public abstract Class<?> mainActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, mainActivityClass());
        Intent launch = getIntent();
        if (launch != null) {
            // getExtras is null when the launch carried none, and the copy is then skipped.
            if (launch.getExtras() != null)
                intent.putExtras(launch.getExtras());
            intent.setData(launch.getData());
        }
        log("start " + intent);
        startActivity(intent);
        finish();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
