/*
 * Shows a three-button prompt over an SActivityBase before an ad. Watch runs the caller's action,
 * not-now only dismisses, and the neutral button stores a do-not-ask flag through SConfigsBase.
 * The dialog is built and shown in a single call, and no state is kept between calls.
 */
package com.velsadex.slib.activity;

import android.app.AlertDialog;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

/**
 * Asks before an ad is shown. "Don't ask again" switches the ad flow to the notify bar.
 */
class SAdDlg {
    private static final String TAG = "SAdDlg";
    private static final boolean DEBUG = false;

    static void showDialog(SActivityBase host, Runnable onAccept) {
        // A finishing or destroyed activity cannot host a dialog window, so the call is dropped
        // and onAccept never runs.
        if (host == null || host.isFinishing() || host.isDestroyed())
            return;
        log("showDialog");
        new AlertDialog.Builder(host)
                .setTitle(R.string.slib_act_ad_title)
                .setMessage(R.string.slib_act_ad_message)
                .setPositiveButton(R.string.slib_act_ad_watch, (d, w) -> {
                    if (onAccept != null)
                        onAccept.run();
                })
                .setNegativeButton(R.string.slib_act_ad_not_now, null)
                .setNeutralButton(R.string.slib_act_ad_do_not_ask, (d, w) -> SConfigsBase.setAdDlgDoNotAsk(true))
                .show();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
