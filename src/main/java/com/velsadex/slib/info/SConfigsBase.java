package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * Library settings in the app's preferences file, shared with the app's Configs subclass. Keys
 * start with "S_" so they never meet the app's own key names. SApplication loads it at start.
 */
public class SConfigsBase {
    private static final String TAG = "SConfigsBase";
    private static final boolean DEBUG = false;

    protected static SharedPreferences sSp;
    /**
     * Default of the notification window setting while it has never been set.
     */
    public static boolean sDefNotificationWindowOn = true;

    protected SConfigsBase() {
    }

    /**
     * Binds sSp to the app's preferences. Cheap and harmless to repeat.
     */
    public static void load(Context context) {
        sSp = context.getApplicationContext().getSharedPreferences("configs", Context.MODE_PRIVATE);
    }

    public static boolean needPasswordProtection() {
        return !sSp.getString("S_PWD", "").isEmpty();
    }

    public static boolean checkPassword(String pwd) {
        return pwd != null && needPasswordProtection() && sSp.getString("S_PWD", "").equals(hash(pwd));
    }

    /**
     * Null or "" turns protection off. Only a hash of the password is stored.
     */
    public static void setPassword(String pwd) {
        sSp.edit().putString("S_PWD", pwd == null || pwd.isEmpty() ? "" : hash(pwd)).apply();
    }

    public static boolean adDlgDoNotAsk() {
        return sSp.getBoolean("S_AD_DLG_NO_ASK", false);
    }

    public static void setAdDlgDoNotAsk(boolean val) {
        sSp.edit().putBoolean("S_AD_DLG_NO_ASK", val).apply();
    }

    public static boolean isForegroundNotifyEnabled() {
        return sSp.getBoolean("S_FG_NOTIFY", false);
    }

    public static void setForegroundNotifyEnabled(boolean val) {
        sSp.edit().putBoolean("S_FG_NOTIFY", val).apply();
    }

    public static boolean isNotificationWindowOn() {
        return sSp.getBoolean("S_NOTIFY_WIN", sDefNotificationWindowOn);
    }

    public static void setNotificationWindowOn(boolean val) {
        sSp.edit().putBoolean("S_NOTIFY_WIN", val).apply();
    }

    /**
     * Bit flags of the ways reminders reach the user (1 notification, 2 notification window).
     */
    public static void setNotifyWays(int ways) {
        sSp.edit().putInt("S_NOTIFY_WAYS", ways).apply();
    }

    public static void setAlreadyScored(boolean val) {
        sSp.edit().putBoolean("S_SCORED", val).apply();
    }

    private static String hash(String s) {
        try {
            final StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return s;
        }
    }

    private static void log(String msg) {
    }
}
