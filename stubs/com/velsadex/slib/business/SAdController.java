package com.velsadex.slib.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

/**
 * STAND-IN for the outside ad network's configuration and consent service, which can't be
 * reached here. The config string the app passes at start is kept and resets its state:
 * no consent form needed (the privacy row hidden) and ad control allowed. Tests set either with
 * setPrivacyRequired / setAdCtrlForbidden. While a form is needed, the privacy row asks for
 * personalised-ads consent.
 */
public class SAdController {
    private static final String TAG = "SAdController";
    private static final boolean DEBUG = false;

    private static final SAdController sInstance = new SAdController();

    private boolean mPrivacyRequired;
    private boolean mAdCtrlForbidden;
    private String mConfig;

    public static SAdController getInstance() {
        return sInstance;
    }

    /** The config the app passed at start (AdConfigString), kept as given. */
    public String getConfigString() {
        return mConfig;
    }

    public void setConfigString(String config) {
        mConfig = config;
        mPrivacyRequired = false;
        mAdCtrlForbidden = false;
    }

    /**
     * Shows the privacy row and its line while a consent form is needed, else hides both.
     */
    public void privacySettingsUpdate(Activity host, int rowLayId, int lineViewId) {
        final View row = host.findViewById(rowLayId), line = host.findViewById(lineViewId);
        final int vis = mPrivacyRequired ? View.VISIBLE : View.GONE;
        if (row != null) {
            row.setVisibility(vis);
            row.setOnClickListener(v -> new AlertDialog.Builder(host)
                    .setMessage("Allow personalised ads?")
                    .setPositiveButton("Allow", null)
                    .setNegativeButton("Don't allow", null)
                    .show());
        }
        if (line != null)
            line.setVisibility(vis);
    }

    public boolean adCtrlForbidden() {
        return mAdCtrlForbidden;
    }

    /**
     * Test calls.
     */
    public void setPrivacyRequired(boolean b) {
        mPrivacyRequired = b;
    }

    public void setAdCtrlForbidden(boolean b) {
        mAdCtrlForbidden = b;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
