/*
 * A dialog-sized activity that asks for one line of text. The static starter takes the host
 * activity from an SDialogBase and puts title, initial text, hint and length limit into extras.
 * onCreate applies these to the layout. OK, any keyboard action or cancel then end the activity.
 * The entered text is trimmed before it is returned.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.SDialogBase;

/**
 * Asks for one line of text: a title, the initial text, a hint and a maximum length. OK returns
 * result 1 with the text in EXTRA_TEXT_INPUT_RESULT; cancel or back returns RESULT_CANCELED.
 */
public class STextInputActivity extends Activity {
    private static final String TAG = "STextInputActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_HINT = "EXTRA_HINT";
    private static final String EXTRA_MAX_LENGTH = "EXTRA_MAX_LENGTH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_text_input);
        // The window is 90% of the screen width, for example 972 px on a 1080 px screen, and its
        // height wraps the content.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent it = getIntent();
        // A missing extra or 0 means no limit; only a positive value installs a LengthFilter.
        int maxLength = it.getIntExtra(EXTRA_MAX_LENGTH, 0);
        ((TextView) findViewById(R.id.slib_ti_tv_title)).setText(it.getStringExtra(EXTRA_TITLE));
        EditText et = findViewById(R.id.slib_ti_et_text);
        et.setHint(it.getStringExtra(EXTRA_HINT));
        // setFilters replaces any filters the layout set with this one.
        if (maxLength > 0)
            et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        String text = it.getStringExtra(EXTRA_TEXT);
        // Null becomes empty, and the cursor goes to the end so typing continues after the given
        // text.
        et.setText(text == null ? "" : text);
        et.setSelection(et.length());
        // Any editor action, whatever its id, submits just as OK does.
        et.setOnEditorActionListener((v, actionId, event) -> {
            done(et);
            return true;
        });

        findViewById(R.id.slib_ti_btn_ok).setOnClickListener(v -> done(et));
        findViewById(R.id.slib_ti_btn_cancel).setOnClickListener(v -> finish());
        // Cancel, back or any close without OK therefore reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    private void done(EditText et) {
        log("done");
        // Because of trim, text of only spaces comes back as an empty string, still with result 1.
        setResult(1, new Intent().putExtra(EXTRA_TEXT_INPUT_RESULT, et.getText().toString().trim()));
        finish();
    }

    /**
     * Starts the input through the dialog's activity, which must be an SActivityBase.
     */
    public static void startActivityForResult(SDialogBase host, String title, String text, String hint,
                                              int maxLength, SResultCallback callback) {
        // Nothing starts when the dialog has no activity or its activity is not an SActivityBase,
        // and then the callback is never called.
        if (host == null || !(host.getActivity() instanceof SActivityBase))
            return;
        SActivityBase activity = (SActivityBase) host.getActivity();
        Intent intent = new Intent(activity, STextInputActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        activity.startActivityForResult(intent, callback);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
