package com.velsadex.slib.platform;

import android.util.Log;

import com.google.gson.Gson;

/**
 * Base of a stored row: the columns every table shares (usr_id, flag, cre_at, upd_at). Times are
 * epoch seconds. encode/decode are JSON through Gson.
 */
public class SRecord {
    private static final String TAG = "SRecord";
    private static final boolean DEBUG = false;

    public int usrId;
    public String flag;
    public long createdAt;
    public long updatedAt;

    protected SRecord() {
    }

    public SRecord decode(String raw) {
        return new Gson().fromJson(raw, getClass());
    }

    public String encode() {
        return new Gson().toJson(this);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
