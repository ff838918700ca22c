package com.velsadex.slib.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.core.SApplication;
import com.velsadex.slib.info.SConfigsBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Settings kept with the signed-in account, as the JSON of the subclass's instance fields plus
 * the library's two notification settings. load and save mirror them to and from the local
 * settings; upload sends them to the account server, onUpdated applies params that arrive.
 */
public class SAccParams {
    private static final String TAG = "SAccParams";
    private static final boolean DEBUG = false;

    boolean isNotifyOn;
    boolean isNotifyWindowOn;

    protected SAccParams() {
    }

    /**
     * The subclass's instance from JSON; null when it cannot be read.
     */
    protected SAccParams decode(String json) {
        return null;
    }

    protected void load() {
        final Context c = SApplication.getContext();
        if (c != null)
            isNotifyOn = SNotification.isEnabled(c);
        isNotifyWindowOn = SConfigsBase.isNotificationWindowOn();
    }

    protected void save() {
        final Context c = SApplication.getContext();
        if (c != null)
            SNotification.setEnabled(c, isNotifyOn);
        SConfigsBase.setNotificationWindowOn(isNotifyWindowOn);
    }

    /**
     * Applies a params string: the fields it names replace the current ones, the others keep
     * their local values, then all are saved. A null or malformed string changes nothing.
     */
    public void onUpdated(Context context, String ps) {
        final SAccParams p;
        try {
            load();
            final JsonObject o = new Gson().toJsonTree(this).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(ps).getAsJsonObject().entrySet())
                o.add(e.getKey(), e.getValue());
            p = decode(o.toString());
        } catch (RuntimeException e) {
            log("bad params: " + e);
            return;
        }
        if (p == null || p.getClass() != getClass())
            return;
        try {
            for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()))
                        continue;
                    f.setAccessible(true);
                    f.set(this, f.get(p));
                }
            }
        } catch (IllegalAccessException e) {
            return;
        }
        save();
    }

    /**
     * Sends the current local values to the signed-in account; does nothing while signed out.
     */
    public void upload() {
        final Context c = SApplication.getContext();
        if (c == null || SAccountServer.getUser(c) == null)
            return;
        load();
        SAccountServer.upload(c, new Gson().toJson(this));
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
