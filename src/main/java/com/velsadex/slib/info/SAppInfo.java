package com.velsadex.slib.info;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the installed app: its version text and the values the manifest's
 * application meta-data gives (ICP filing number "APP_ICP", special request "SPECIAL_REQ").
 */
public class SAppInfo {
    private static final String TAG = "SAppInfo";
    private static final boolean DEBUG = false;

    /**
     * The version name, e.g. "1.2.0"; "" when the package manager knows none.
     */
    public static String getVer(Context context) {
        try {
            final String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The ICP filing number shown in settings; "" when the app has none.
     */
    public static String getAppIcp(Context context) {
        return metaString(context, "APP_ICP");
    }

    /**
     * A special request for the ad flow: the host intent's "SPECIAL_REQ" extra, else the
     * manifest's meta-data of that name, else "". "CHNGVN" shows ads without asking.
     */
    public static String getSpecialReq(Activity host) {
        final String s = host.getIntent() == null ? null : host.getIntent().getStringExtra("SPECIAL_REQ");
        return s != null ? s : metaString(host, "SPECIAL_REQ");
    }

    private static String metaString(Context context, String key) {
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle b = ai.metaData;
            final Object v = b == null ? null : b.get(key);
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static void log(String msg) {
    }
}
