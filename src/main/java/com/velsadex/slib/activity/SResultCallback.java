package com.velsadex.slib.activity;

import android.content.Intent;

/**
 * Receives the result of an activity started through SActivityBase.startActivityForResult.
 * Library activities report 1 for OK.
 */
public interface SResultCallback {
    void onResult(int resultCode, Intent data);
}
