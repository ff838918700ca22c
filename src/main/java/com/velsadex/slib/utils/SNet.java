package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.velsadex.slib.R;

/**
 * Opens web pages and this app's store page in other apps.
 */
public class SNet {
    private static final String TAG = "SNet";
    private static final boolean DEBUG = false;

    public static void openBrowser(Context ctx, String url) {
        if (!view(ctx, url)) {
            Toast.makeText(ctx, R.string.slib_no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /** The market app's page of this package, else the store's web page. */
    public static void visitMarketDetail(Context ctx) {
        if (!view(ctx, "market://details?id=" + ctx.getPackageName())) {
            openBrowser(ctx, storePage(ctx));
        }
    }

    /** This package's page on the store's web site. */
    public static String storePage(Context ctx) {
        return "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
    }

    private static boolean view(Context ctx, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            log("No app for " + url);
            return false;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
