/*
 * Typed wrapper over the shared preferences object sSp inherited from SConfigsBase. Each setting
 * has a getter that supplies a default when the key is absent and a setter that writes one value.
 * Keys are the names of the CFG constants, so renaming a constant orphans any value saved under
 * the old name, while reordering them changes nothing. Three widget slots each keep a title,
 * depoch, method, pattern, image id and image uri. The remaining keys hold the sort method,
 * count-from-one, widget protection, the last notify depoch and the guide flag.
 */
package com.pridator.countdays;

import android.content.SharedPreferences;

import com.velsadex.slib.info.SConfigsBase;

class Configs extends SConfigsBase {
    private static final String TAG = "Configs";
    private static final boolean DEBUG = false;

    /**
     * Each constant's name is its stored key, and the trailing comments give the stored type.
     * Reading a key with a different type than it was written with makes SharedPreferences throw
     * ClassCastException.
     */
    private static enum CFG {
        SORT_METHOD, // int
        COUNT_FROM_ONE, // boolean
        PROTECT_WIDGETS, // boolean

        WIDGET1_TITLE, // String
        WIDGET1_DEPOCH, // int
        WIDGET1_METHOD, // int
        WIDGET1_PATTERN, // int
        WIDGET1_IMG_ID, // int
        WIDGET1_IMG_URI, // String

        WIDGET2_TITLE, // String
        WIDGET2_DEPOCH, // int
        WIDGET2_METHOD, // int
        WIDGET2_PATTERN, // int
        WIDGET2_IMG_ID, // int
        WIDGET2_IMG_URI, // String

        WIDGET3_TITLE, // String
        WIDGET3_DEPOCH, // int
        WIDGET3_METHOD, // int
        WIDGET3_PATTERN, // int
        WIDGET3_IMG_ID, // int
        WIDGET3_IMG_URI, // String

        LAST_NOTIFY_DEPOCH, // int

        /**
         * Holds a boolean, read by isGuideOn and written by setGuideOn.
         */
        GUIDE_ON,
    }

    static int getSortMethod() {
        // Defaults to 0 when no sort method has been saved.
        return sSp.getInt(CFG.SORT_METHOD.toString(), 0);
    }

    static void setSortMethod(int method) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.SORT_METHOD.toString(), method);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value but no write error is reported back.
        editor.apply();
    }

    static boolean isCountFromOne() {
        // Defaults to false until setCountFromOne(true) is saved.
        return sSp.getBoolean(CFG.COUNT_FROM_ONE.toString(), false);
    }

    static void setCountFromOne(boolean val) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.COUNT_FROM_ONE.toString(), val);
        editor.apply();
    }

    static boolean needProtectWidgets() {
        // Defaults to true, so widget protection stays on until it is turned off.
        return sSp.getBoolean(CFG.PROTECT_WIDGETS.toString(), true);
    }

    static void setProtectWidgets(boolean val) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.PROTECT_WIDGETS.toString(), val);
        editor.apply();
    }

    /*
        Widget 1
     */
    static String getWidget1Title() {
        // Empty string when widget 1 has no saved title.
        return sSp.getString(CFG.WIDGET1_TITLE.toString(), "");
    }

    static void setWidget1Title(String title) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.WIDGET1_TITLE.toString(), title);
        editor.apply();
    }

    static int getWidget1Depoch() {
        // 0 when unset; the method, pattern and image id getters below use the same default.
        return sSp.getInt(CFG.WIDGET1_DEPOCH.toString(), 0);
    }

    static void setWidget1Depoch(int depoch) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET1_DEPOCH.toString(), depoch);
        editor.apply();
    }

    static int getWidget1Method() {
        return sSp.getInt(CFG.WIDGET1_METHOD.toString(), 0);
    }

    static void setWidget1Method(int method) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET1_METHOD.toString(), method);
        editor.apply();
    }

    static int getWidget1Pattern() {
        return sSp.getInt(CFG.WIDGET1_PATTERN.toString(), 0);
    }

    static void setWidget1Pattern(int pattern) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET1_PATTERN.toString(), pattern);
        editor.apply();
    }

    /**
     * The image id defaults to 0 and the uri below defaults to an empty string, the same pair
     * BgSelActivity uses when no extras arrive.
     */
    static int getWidget1ImageId() {
        return sSp.getInt(CFG.WIDGET1_IMG_ID.toString(), 0);
    }

    static void setWidget1ImageId(int id) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET1_IMG_ID.toString(), id);
        editor.apply();
    }

    static String getWidget1ImageUri() {
        return sSp.getString(CFG.WIDGET1_IMG_URI.toString(), "");
    }

    static void setWidget1ImageUri(String uri) {
        // Storing a null uri removes the key, after which the getter returns the empty default.
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.WIDGET1_IMG_URI.toString(), uri);
        editor.apply();
    }

    /*
        Widget 2
     */
    static String getWidget2Title() {
        // Widget 2 mirrors widget 1 using its own WIDGET2_ keys, so writes to one slot never touch
        // another.
        return sSp.getString(CFG.WIDGET2_TITLE.toString(), "");
    }

    static void setWidget2Title(String title) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.WIDGET2_TITLE.toString(), title);
        editor.apply();
    }

    static int getWidget2Depoch() {
        return sSp.getInt(CFG.WIDGET2_DEPOCH.toString(), 0);
    }

    static void setWidget2Depoch(int depoch) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET2_DEPOCH.toString(), depoch);
        editor.apply();
    }

    static int getWidget2Method() {
        return sSp.getInt(CFG.WIDGET2_METHOD.toString(), 0);
    }

    static void setWidget2Method(int method) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET2_METHOD.toString(), method);
        editor.apply();
    }

    static int getWidget2Pattern() {
        return sSp.getInt(CFG.WIDGET2_PATTERN.toString(), 0);
    }

    static void setWidget2Pattern(int pattern) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET2_PATTERN.toString(), pattern);
        editor.apply();
    }

    static int getWidget2ImageId() {
        return sSp.getInt(CFG.WIDGET2_IMG_ID.toString(), 0);
    }

    static void setWidget2ImageId(int id) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET2_IMG_ID.toString(), id);
        editor.apply();
    }

    static String getWidget2ImageUri() {
        return sSp.getString(CFG.WIDGET2_IMG_URI.toString(), "");
    }

    static void setWidget2ImageUri(String uri) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.WIDGET2_IMG_URI.toString(), uri);
        editor.apply();
    }

    /*
        Widget 3
     */
    static String getWidget3Title() {
        // Widget 3 uses the WIDGET3_ keys in the same way, with the same defaults.
        return sSp.getString(CFG.WIDGET3_TITLE.toString(), "");
    }

    static void setWidget3Title(String title) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.WIDGET3_TITLE.toString(), title);
        editor.apply();
    }

    static int getWidget3Depoch() {
        return sSp.getInt(CFG.WIDGET3_DEPOCH.toString(), 0);
    }

    static void setWidget3Depoch(int depoch) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET3_DEPOCH.toString(), depoch);
        editor.apply();
    }

    static int getWidget3Method() {
        return sSp.getInt(CFG.WIDGET3_METHOD.toString(), 0);
    }

    static void setWidget3Method(int method) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET3_METHOD.toString(), method);
        editor.apply();
    }

    static int getWidget3Pattern() {
        return sSp.getInt(CFG.WIDGET3_PATTERN.toString(), 0);
    }

    static void setWidget3Pattern(int pattern) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET3_PATTERN.toString(), pattern);
        editor.apply();
    }

    static int getWidget3ImageId() {
        return sSp.getInt(CFG.WIDGET3_IMG_ID.toString(), 0);
    }

    static void setWidget3ImageId(int id) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.WIDGET3_IMG_ID.toString(), id);
        editor.apply();
    }

    static String getWidget3ImageUri() {
        return sSp.getString(CFG.WIDGET3_IMG_URI.toString(), "");
    }

    static void setWidget3ImageUri(String uri) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.WIDGET3_IMG_URI.toString(), uri);
        editor.apply();
    }

    /*
        Others
     */
    static int getLastNotifyDepoch() {
        // 0 when no notify depoch has been stored yet.
        return sSp.getInt(CFG.LAST_NOTIFY_DEPOCH.toString(), 0);
    }

    static void setLastNotifyDepoch(int depoch) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.LAST_NOTIFY_DEPOCH.toString(), depoch);
        editor.apply();
    }

    static boolean isGuideOn() {
        // Defaults to true, so the guide stays on until setGuideOn(false) is saved.
        return sSp.getBoolean(CFG.GUIDE_ON.toString(), true);
    }

    static void setGuideOn(boolean val) {
        final SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.GUIDE_ON.toString(), val);
        editor.apply();
    }

    private static void log(String msg) {}
}
