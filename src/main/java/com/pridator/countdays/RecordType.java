/*
 * Describes a record type by raw name, display name and image id, serialized to and from JSON
 * through Gson in encode and decode.
 */
package com.pridator.countdays;

import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;

public class RecordType extends SRecord {
    private static final boolean DEBUG = false;
    private static final String TAG = "RecordType";

    /**
     * Empty strings rather than null, so a blank type such as the "all" entry built in
     * RecordTypesBubble never has null names.
     */
    RecordType() {
        rawName = "";
        name = "";
        imageId = 0;
    }

    RecordType(String rawName, String name, int imageId) {
        this.rawName = rawName;
        this.name = name;
        this.imageId = imageId;
    }

    String rawName;
    String name;
    int imageId;

    /**
     * Builds a new instance from the JSON and ignores this object's own fields.
     */
    @Override
    public RecordType decode(String raw) {
        return new Gson().fromJson(raw, RecordType.class);
    }

    @Override
    public String encode() {
        return new Gson().toJson(this);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
