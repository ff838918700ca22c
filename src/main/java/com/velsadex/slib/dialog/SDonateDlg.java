/*
 * Asks whether the user wants to donate and, if they agree, pays through the shared SPaySdkBase
 * instance. A thanks or failure toast shows the result, and the optional Callback gets the
 * outcome. The dialog opens whether or not an SDK is there, because pay checks available() again
 * when the button is tapped.
 */
package com.velsadex.slib.dialog;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SPaySdkBase;

/**
 * Offers a donation ("buy the authors a coffee") through the pay SDK.
 */
public class SDonateDlg {
    private static final String TAG = "SDonateDlg";
    private static final boolean DEBUG = false;

    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * True when a pay SDK is there and can take payments.
     */
    public static boolean available() {
        SPaySdkBase pay = SPaySdkBase.getInstance();
        return pay != null && pay.isAvailable();
    }

    /**
     * Asks, then pays; the callback gets the payment's outcome, or false when the user declines.
     */
    public static void showDialog(SActivityBase host, Callback callback) {
        // Nothing is shown for a missing or closing host, and no callback runs in that case
        // either.
        if (host == null || host.isFinishing() || host.isDestroyed())
            return;
        new AlertDialog.Builder(host)
                .setTitle(R.string.slib_act_donate_title)
                .setMessage(R.string.slib_act_donate_message)
                .setPositiveButton(R.string.slib_act_donate_pay, (d, w) -> pay(host, callback))
                .setNegativeButton(R.string.slib_cancel, (d, w) -> {
                    // Only the two buttons report back; closing the dialog any other way calls no
                    // callback.
                    if (callback != null)
                        callback.onResult(false);
                })
                .show();
    }

    private static void pay(SActivityBase host, Callback callback) {
        // When no SDK can pay at tap time, the callback gets false and no toast is shown.
        if (!available()) {
            if (callback != null)
                callback.onResult(false);
            return;
        }
        SPaySdkBase.getInstance().pay(host, success -> {
            log("paid " + success);
            Toast.makeText(host, success ? R.string.slib_act_donate_thanks : R.string.slib_act_donate_failed,
                    Toast.LENGTH_SHORT).show();
            if (callback != null)
                callback.onResult(success);
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
