/*
 * Ties the switch to the stored password setting. setHost must come first: before it, taps do
 * nothing. update() moves the knob to match the setting without animation. A tap reads the current
 * setting and opens a new prompt over the host, with the confirm field shown only when a password
 * is being set. A checker decides whether OK may close the prompt. Only a valid entry writes the
 * setting, moves the knob and runs the host's callback.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

/**
 * The password protection switch. Turning it on asks for a new password twice and saves it;
 * turning it off asks for the password and clears it. The entry is an SPromptWindow over the
 * host's content; the host's callback runs after each change.
 */
public class SPwdProtSwitcher extends SImageSwitcher {
    private static final String TAG = "SPwdProtSwitcher";
    private static final boolean DEBUG = false;

    private Activity mHost;
    private Runnable mOnChanged;
    private SPromptWindow mEntry;

    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHost(Activity host, Runnable onChanged) {
        mHost = host;
        mOnChanged = onChanged;
        update();
    }

    public void update() {
        // The knob follows the stored setting rather than its own state, so outside changes show
        // up once update() is called.
        setSide(SConfigsBase.needPasswordProtection(), false);
    }

    /**
     * Closes an open password entry; returns true when it did.
     */
    public boolean onBackPressed() {
        // mEntry holds the prompt from the last tap, so back only closes a prompt while it is
        // open.
        if (mEntry == null || !mEntry.isOpen()) return false;
        mEntry.close(0);
        return true;
    }

    @Override
    protected void onTap() {
        if (mHost == null) return;
        // The mode is fixed when the tap happens. The checker below keeps this value even if the
        // setting changes while the prompt is open.
        final boolean on = SConfigsBase.needPasswordProtection();
        final Context c = getContext();
        final String title = c.getString(on ? R.string.slib_pps_turn_off : R.string.slib_pps_turn_on);
        final SPromptWindow entry = new SPromptWindow(mHost);
        final View fields = LayoutInflater.from(c).inflate(R.layout.slib_pwd_entry, entry.extra(), true);
        final EditText etPwd = fields.findViewById(R.id.slib_pps_et_pwd);
        final EditText etConfirm = fields.findViewById(R.id.slib_pps_et_confirm);
        etConfirm.setVisibility(on ? View.GONE : View.VISIBLE);
        // Both buttons get flag 1 and so are shown. OK is button 1 and Cancel is button 2.
        entry.setupButtons(c.getString(R.string.slib_ok), 1, c.getString(R.string.slib_cancel), 1);
        entry.mChecker = button -> {
            // Cancel, a tap on the mask and back report 2 or 0, so they close without any check or
            // change.
            if (button != 1) return true;
            String pwd = etPwd.getText().toString();
            // When turning off, the entered text must pass checkPassword. When turning on, it must
            // be non-empty and equal to the confirm field: "ab" with "ac" gives the mismatch
            // message, and "" gives the empty message.
            int err = on ? (SConfigsBase.checkPassword(pwd) ? 0 : R.string.slib_pps_wrong)
                    : pwd.isEmpty() ? R.string.slib_pps_empty
                    : pwd.equals(etConfirm.getText().toString()) ? 0 : R.string.slib_pps_mismatch;
            if (err != 0) {
                // Calling open on a window that is already open only replaces its texts, so the
                // error takes the prompt's place. Returning false keeps the fields and what was
                // typed in them.
                entry.open(0, c.getString(err), title);
                return false;
            }
            log("password protection " + !on);
            SConfigsBase.setPassword(on ? null : pwd);
            // The knob takes its side from the stored setting after the write, and animates to it.
            setSide(SConfigsBase.needPasswordProtection(), true);
            if (mOnChanged != null) mOnChanged.run();
            return true;
        };
        mEntry = entry;
        entry.open(0, c.getString(on ? R.string.slib_pps_enter : R.string.slib_pps_set), title);
        etPwd.requestFocus();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
