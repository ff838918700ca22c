package com.velsadex.slib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.calendar.STimestamp;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

/**
 * Reminder items kept in the preferences file "slib_notify" (key "i" + id), and the check that
 * posts each item due now once per day (the day posted is kept under "p" + id).
 */
public class SNotifyController {
    private static final String TAG = "SNotifyController";
    private static final boolean DEBUG = false;

    /**
     * Keeps reminder notification ids apart from SNotification.SERVICE_NOTIFICATION_ID.
     */
    public static final int NOTIFY_ID_BASE = 0x10000000;

    private static final SNotifyController sInstance = new SNotifyController();
    private static ResLoader sResLoader;
    /** Where check reads the time; tests set it. */
    static Clock sClock = Clock.systemDefaultZone();

    /**
     * One reminder. type 0: once on day d; 2: weekly on the weekdays flagged in v
     * (STimestamp.setWeekdayFlag); 3: monthly and 4: yearly on d's day. Never before d, never
     * after e unless e is depNull, and only from minute c0 up to c1 of the day. title falls back
     * to the ResLoader's default; the text is the ResLoader's string for cont with every "X"
     * replaced by param.
     */
    public static class Item {
        public int id;
        public int type;
        public int v;
        public int d;
        public int e;
        public int c0;
        public int c1;
        public String title;
        public String cont;
        public String param;
    }

    /**
     * The app's icons and strings. A channel id is an item's cont, or "" when it has none.
     */
    public interface ResLoader {
        int getSmallIconId();
        int getLargeIconId();
        int getDefaultTitleStrId();
        int getDefaultContentStrId(String channelId);
    }

    public static SNotifyController getInstance() {
        return sInstance;
    }

    public static void setResLoader(ResLoader loader) {
        sResLoader = loader;
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("slib_notify", Context.MODE_PRIVATE);
    }

    public synchronized boolean isEmpty() {
        for (String k : sp(SApplication.getContext()).getAll().keySet())
            if (k.startsWith("i")) return false;
        return true;
    }

    /**
     * Adds the item, or replaces the one with its id.
     */
    public synchronized void save(Item item) {
        sp(SApplication.getContext()).edit().putString("i" + item.id, new Gson().toJson(item)).apply();
    }

    /**
     * Removes every item.
     */
    public synchronized void clear() {
        final SharedPreferences sp = sp(SApplication.getContext());
        final SharedPreferences.Editor e = sp.edit();
        for (String k : sp.getAll().keySet())
            if (k.startsWith("i")) e.remove(k);
        e.apply();
    }

    public synchronized void del(int id) {
        sp(SApplication.getContext()).edit().remove("i" + id).apply();
    }

    /**
     * Posts every item due now that was not posted today yet; tapping one opens activityClass.
     * Nothing is posted while SNotification is disabled (or not permitted). Safe from any thread.
     */
    public static void check(Context context, Class<?> activityClass) {
        if (context == null || sResLoader == null || !SNotification.isEnabled(context))
            return;
        final LocalDateTime now = LocalDateTime.now(sClock);
        final int today = (int) now.toLocalDate().toEpochDay();
        final int minute = now.getHour() * 60 + now.getMinute();
        synchronized (sInstance) {
            final SharedPreferences sp = sp(context);
            final Gson gson = new Gson();
            for (Map.Entry<String, ?> en : sp.getAll().entrySet()) {
                if (!en.getKey().startsWith("i")) continue;
                final Item item = gson.fromJson((String) en.getValue(), Item.class);
                if (isDue(item, today, minute) && sp.getInt("p" + item.id, STimestamp.depNull()) != today
                        && post(context, item, activityClass))
                    sp.edit().putInt("p" + item.id, today).apply();
            }
        }
    }

    private static boolean isDue(Item item, int today, int minute) {
        if (minute < item.c0 || minute >= item.c1 || today < item.d
                || (!STimestamp.isDepNull(item.e) && today > item.e))
            return false;
        final LocalDate t = LocalDate.ofEpochDay(today), d = LocalDate.ofEpochDay(item.d);
        // A day past the end of a shorter month falls on that month's last day.
        final boolean sameDom = t.getDayOfMonth() == Math.min(d.getDayOfMonth(), t.lengthOfMonth());
        switch (item.type) {
            case 0:
                return today == item.d;
            case 2:
                return (item.v & STimestamp.setWeekdayFlag(0, STimestamp.getWeekday(today), true)) != 0;
            case 3:
                return sameDom;
            case 4:
                return sameDom && t.getMonthValue() == d.getMonthValue();
            default:
                return false;
        }
    }

    /**
     * Posts through SNotification (its channel), under NOTIFY_ID_BASE + the item's id; false
     * when the system or the user's switch does not permit it.
     */
    private static boolean post(Context context, Item item, Class<?> activityClass) {
        log("post " + item.id);
        String text = context.getString(sResLoader.getDefaultContentStrId(item.cont == null ? "" : item.cont));
        if (item.param != null)
            text = text.replace("X", item.param);
        final String title = item.title == null || item.title.isEmpty()
                ? context.getString(sResLoader.getDefaultTitleStrId()) : item.title;
        return new SNotification(context, sResLoader.getSmallIconId(), sResLoader.getLargeIconId())
                .send(NOTIFY_ID_BASE + item.id, title, text, null, activityClass, false);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
