/*
 * Gives each record ordering a fixed integer code from 0 to 4. Each code maps to its display
 * string through a string-resource array in the same order, so a code is both a constant and an
 * array position.
 */
package com.pridator.countdays;

import android.content.Context;
import android.util.Log;

class SortType {
    private static final String TAG = "SortType";
    private static final boolean DEBUG = false;

    static final int SORT_BY_DEPOCH_ASC = 0;
    static final int SORT_BY_TITLE_ASC = 1;
    static final int SORT_BY_TITLE_DESC = 2;
    static final int SORT_BY_CREATE_TIME_ASC = 3;
    static final int SORT_BY_CREATE_TIME_DESC = 4;

    /**
     * Order must match the SORT_BY_* values, because getName indexes this array by those codes.
     */
    private static final int[] SORT_TYPES_STRING_RES = {
            R.string.sort_by_depoch_asc,
            R.string.sort_by_title_asc,
            R.string.sort_by_title_desc,
            R.string.sort_by_create_time_asc,
            R.string.sort_by_create_time_desc
    };

    static int size() {
        return SORT_TYPES_STRING_RES.length;
    }

    static String getName(Context context, int index) {
        String r = "";

        // Returns an empty string for a null context or an index outside 0 to size()-1 (for
        // example 5). It also returns an empty string when the lookup throws.
        if (context == null || index < 0 || index >= SORT_TYPES_STRING_RES.length) {
            return r;
        }

        try {
            r = context.getString(SORT_TYPES_STRING_RES[index]);
        }
        catch (Exception ex) {
            log("Exception: " + ex.getMessage());
        }

        return r;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
