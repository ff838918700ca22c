package com.velsadex.slib.calendar;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

/**
 * Day and time helpers. A depoch is a day number in the local calendar, 1970-01-01 being 0; a
 * time is minutes of the day. Weekday flags are a bitmask, bit 0 Sunday .. bit 6 Saturday.
 */
public class STimestamp {
    private static final String TAG = "STimestamp";
    private static final boolean DEBUG = false;

    private static final int DEP_NULL = Integer.MIN_VALUE / 2;

    /** The "no day" value; far from every real day, so small offsets from it stay invalid. */
    public static int depNull() {
        return DEP_NULL;
    }

    public static boolean isDepNull(int depoch) {
        return depoch == DEP_NULL;
    }

    /** Today's depoch. */
    public static int getDepoch() {
        return (int) LocalDate.now().toEpochDay();
    }

    /** The depoch of a time in milliseconds (seconds are accepted too). */
    public static int getDepoch(long time) {
        return (int) Instant.ofEpochMilli(toMillis(time)).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    /**
     * Moves a day by years and months. The day of the month is kept, or clamped to the month's
     * last day (Jan 31 + 1 month is Feb 28 or 29). A depNull day stays depNull.
     */
    public static int addDepochYearMonths(int depoch, int years, int months) {
        if (isDepNull(depoch)) {
            return depoch;
        }
        return (int) LocalDate.ofEpochDay(depoch).plusMonths(years * 12L + months).toEpochDay();
    }

    /** Weekday of a depoch, 0 Sunday .. 6 Saturday. */
    public static int getWeekday(int depoch) {
        return Math.floorMod(depoch + 4, 7);
    }

    /** Sets or clears the bit of weekday (0 Sunday .. 6 Saturday) in flags. */
    public static int setWeekdayFlag(int flags, int weekday, boolean set) {
        int bit = 1 << Math.floorMod(weekday, 7);
        return set ? (flags | bit) : (flags & ~bit);
    }

    /**
     * "HH:mm" for a time today, "MM-dd HH:mm" for another day of this year, else "yyyy-MM-dd HH:mm";
     * withSeconds adds ":ss". The time is in milliseconds (seconds are accepted too).
     */
    public static String getShortTimeString(long time, boolean withSeconds) {
        time = toMillis(time);
        int days = getDepoch(time);
        String fmt = days == getDepoch() ? "HH:mm"
                : LocalDate.ofEpochDay(days).getYear() == LocalDate.now().getYear() ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(withSeconds ? fmt + ":ss" : fmt, Locale.US).format(new Date(time));
    }

    /** Values below 1e11 are taken as seconds (1e11 s is the year 5138, 1e11 ms is 1973). */
    private static long toMillis(long time) {
        return Math.abs(time) < 100000000000L ? time * 1000 : time;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
