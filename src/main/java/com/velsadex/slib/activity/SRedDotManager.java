package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.velsadex.slib.widget.SRedDotTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Red dots marking new entries. A type is an id (n << 16: 1 FAQ, 2 authors' works, 3 backup); its
 * dot shows until clear(type) marks that type seen for good (SharedPreferences), so every screen
 * follows.
 */
public class SRedDotManager {
    private static final String TAG = "SRedDotManager";
    private static final boolean DEBUG = false;

    private static final String PREFS = "slib_red_dot";
    private static final String KEY_SEEN = "seen";

    public interface Callback {
        void onChanged(boolean state);
    }

    private final Activity mHost;
    private final List<int[]> mViews = new ArrayList<>();
    private final SparseArray<Object[]> mMenus = new SparseArray<>();

    public SRedDotManager(Activity host) {
        mHost = host;
    }

    /**
     * The callback gets true while the type is unseen. A menuId registered again replaces
     * the earlier one.
     */
    public void registerMenu(int menuId, int types, Callback cb) {
        mMenus.put(menuId, new Object[] {types, cb});
        update();
    }

    /**
     * Binds type to an SRedDotTextView of the host's content.
     */
    public void register(int type, int viewResId) {
        mViews.add(new int[] {type, viewResId});
        update();
    }

    public void clear(int type) {
        log("clear " + type);
        prefs().edit().putBoolean(KEY_SEEN + type, true).apply();
        update();
    }

    /**
     * Shows the current state on the registered views and menus; SActivityBase calls it on resume.
     */
    void update() {
        if (mViews.isEmpty() && mMenus.size() == 0)
            return;
        for (int[] v : mViews) {
            View view = mHost.findViewById(v[1]);
            if (view instanceof SRedDotTextView)
                ((SRedDotTextView) view).setRedDot(unseen(v[0]));
        }
        for (int i = 0; i < mMenus.size(); i++) {
            Object[] m = mMenus.valueAt(i);
            int types = (Integer) m[0];
            Callback cb = (Callback) m[1];
            if (cb != null)
                cb.onChanged(unseen(types));
        }
    }

    private boolean unseen(int type) {
        return !prefs().getBoolean(KEY_SEEN + type, false);
    }

    private SharedPreferences prefs() {
        return mHost.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
