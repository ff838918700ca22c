package com.velsadex.slib.account;

import android.app.Activity;
import android.util.Log;

/**
 * Sign-in on a screen. init and each onResume hand the callback the account's params string
 * when an account is (newly) signed in; params the server pushes later go to the ParamsListener
 * (the resumed SActivityBase's onAccParamsUpdated).
 */
public class SLogin {
    private static final String TAG = "SLogin";
    private static final boolean DEBUG = false;

    public interface Callback {
        void onLogin(String ps);
    }

    public interface ParamsListener {
        void onParams(String ps);
    }

    private static Callback sCb;
    private static String sUser;
    private static ParamsListener sListener;

    static {
        SAccountServer.setListener(ps -> {
            if (sListener != null)
                sListener.onParams(ps);
        });
    }

    public static void init(Activity host, Callback cb) {
        sCb = cb;
        onResume(host);
    }

    /**
     * Delivers the params once per sign-in: a user signed in since the last init or resume, on
     * this screen or another.
     */
    public static void onResume(Activity host) {
        final String user = SAccountServer.getUser(host);
        if (user != null && !user.equals(sUser) && sCb != null)
            sCb.onLogin(SAccountServer.getParams(host));
        sUser = user;
    }

    public static void setParamsListener(ParamsListener l) {
        sListener = l;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
