/*
 * Builds a plain-text send intent whose subject is the app name and whose text is a string
 * resource formatted with that name and SNet.storePage's result, then shows it through a system
 * chooser.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SNet;

/**
 * Shares the app through the system share sheet.
 */
public class SShare {
    private static final String TAG = "SShare";
    private static final boolean DEBUG = false;

    public static void shareApp(Context context, int appNameResId) {
        if (context == null) return;
        String name = context.getString(appNameResId);
        String url = SNet.storePage(context);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name)
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.slib_share_app_text, name, url));
        Intent chooser = Intent.createChooser(send, context.getString(R.string.slib_share_app_title, name));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
