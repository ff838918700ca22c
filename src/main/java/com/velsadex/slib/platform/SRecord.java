package com.velsadex.slib.platform;

import com.google.gson.Gson;

/**
 * Base of a stored row: the columns every table shares (usr_id, flag, cre_at, upd_at). Times are
 * epoch seconds. encode/decode are JSON through Gson.
 */
public class SRecord {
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
}
