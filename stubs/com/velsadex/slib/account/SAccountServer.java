package com.velsadex.slib.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * STAND-IN for the outside sign-in service and its account server, which can't be reached here.
 * Signed out until a test calls signIn. The "server" keeps one params string per account in the
 * app's preferences file "stub_account": upload stores it, push changes it server-side and
 * delivers it to the listener (SLogin) on the main thread.
 */
public class SAccountServer {
    private static final String TAG = "SAccountServer";
    private static final boolean DEBUG = false;

    public interface Listener {
        void onParams(String ps);
    }

    private static Listener sListener;

    private static SharedPreferences sp(Context c) {
        return c.getApplicationContext().getSharedPreferences("stub_account", Context.MODE_PRIVATE);
    }

    public static void setListener(Listener l) {
        sListener = l;
    }

    /**
     * Test call: signs user in, the server holding params (may be null) for the account.
     */
    public static void signIn(Context c, String user, String params) {
        sp(c).edit().putString("user", user).putString("p_" + user, params).apply();
    }

    public static String getUser(Context c) {
        return sp(c).getString("user", null);
    }

    /**
     * The signed-in account's params on the server; null when signed out or none.
     */
    public static String getParams(Context c) {
        final String u = getUser(c);
        return u == null ? null : sp(c).getString("p_" + u, null);
    }

    public static void upload(Context c, String ps) {
        final String u = getUser(c);
        if (u != null)
            sp(c).edit().putString("p_" + u, ps).apply();
    }

    /**
     * Test call: the params change on the server (as from another device) and reach the app.
     */
    public static void push(Context c, String ps) {
        if (getUser(c) == null)
            return;
        upload(c, ps);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sListener != null)
                sListener.onParams(ps);
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
