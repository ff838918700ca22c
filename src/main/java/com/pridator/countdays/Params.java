/*
 * Holds one shared set of sort method, count-from-one and guide flags on top of SAccParams. decode
 * parses Params from JSON with Gson. load and save first run the base class step, then copy these
 * fields from or to Configs.
 */
package com.pridator.countdays;

import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.account.SAccParams;

class Params extends SAccParams {
    private static final boolean DEBUG = false;
    private static final String TAG = "Params";

    private static Params sInstance;

    /**
     * Created lazily on first use without synchronization, so concurrent first calls could each
     * build an instance.
     */
    public static Params current() {
        if (sInstance == null) {
            sInstance = new Params();
        }
        return sInstance;
    }

    private Params() {
    }

    int sortMethod;
    boolean isCountFromOne;
    boolean isGuideOn;

    @Override
    protected SAccParams decode(String json) {
        try {
            return new Gson().fromJson(json, Params.class);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void load() {
        // The base load runs first, so the Configs values read next overwrite whatever it set in
        // these fields.
        super.load();

        sortMethod = Configs.getSortMethod();
        isCountFromOne = Configs.isCountFromOne();
        isGuideOn = Configs.isGuideOn();
    }

    @Override
    protected void save() {
        super.save();

        Configs.setSortMethod(sortMethod);
        Configs.setCountFromOne(isCountFromOne);
        Configs.setGuideOn(isGuideOn);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
