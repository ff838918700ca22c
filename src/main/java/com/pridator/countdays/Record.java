package com.pridator.countdays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SRecord;

import java.io.File;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;

/**
 * One counted day. depoch is the day (days since 1970-01-01); method 0 counts down to it, 1 counts
 * up from it; pattern picks the units the count is shown in (0 adaptive, 1 days, 2 years-months-days,
 * 3 weeks-days). Backgrounds are built-in ids 0..getBgListSize()-1 or a picked image (id -1, imageUri).
 */
public class Record extends SRecord {
    private static final String TAG = "Record";
    private static final boolean DEBUG = false;

    /**
     * The built-in backgrounds: plain colours, one per id.
     */
    private static final int[] BG_COLORS = {
            0xFF3949AB, 0xFF00897B, 0xFFD81B60, 0xFF6D4C41,
            0xFF5E35B1, 0xFF1E88E5, 0xFF43A047, 0xFFF4511E
    };
    private static final int BG_NONE_COLOR = 0xFF546E7A;
    private static final int[] PATTERN_NAMES = {R.string.rcd_pattern_0, R.string.rcd_pattern_1, R.string.rcd_pattern_2, R.string.rcd_pattern_3};
    private static final int[] PATTERN_NOTES = {R.string.rcd_pattern_0n, R.string.rcd_pattern_1n, R.string.rcd_pattern_2n, R.string.rcd_pattern_3n};
    private static final int[] REPEAT_NAMES = {R.string.rcd_repeat_0, R.string.rcd_repeat_1, R.string.rcd_repeat_2};

    int id;
    String title = "";
    int depoch;
    int time;
    boolean atTop;
    int method;
    int pattern;
    int repeat;
    String something = "";
    boolean archived;
    boolean autoArchived;
    long archivedAt;
    long stoppedAt;
    boolean notified;
    int notifyDays;
    int type;
    String imageUri = "";
    int imageId;
    int icon;
    int count;

    /**
     * What a widget or the notification shows of a record: days[i] is null for a hidden slot.
     */
    static class WidgetData {
        String title;
        String date;
        String[] days = new String[3];
        String[] units = new String[3];
        int imageId;
        String imageUri;
    }

    static class WidgetListData {
        long timestamp;
        WidgetData[] items;
    }

    public Record() {
    }

    public Record(Record o) {
        id = o.id;
        usrId = o.usrId;
        title = o.title;
        depoch = o.depoch;
        time = o.time;
        atTop = o.atTop;
        method = o.method;
        pattern = o.pattern;
        repeat = o.repeat;
        something = o.something;
        archived = o.archived;
        autoArchived = o.autoArchived;
        archivedAt = o.archivedAt;
        stoppedAt = o.stoppedAt;
        notified = o.notified;
        notifyDays = o.notifyDays;
        type = o.type;
        imageUri = o.imageUri;
        imageId = o.imageId;
        icon = o.icon;
        count = o.count;
        flag = o.flag;
        createdAt = o.createdAt;
        updatedAt = o.updatedAt;
    }

    /**
     * "2026-08-01", with the short weekday name appended when withWeekday is set.
     */
    String getDateString(boolean withWeekday) {
        LocalDate d = LocalDate.ofEpochDay(depoch);
        String s = String.format(Locale.US, "%d-%02d-%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        return withWeekday ? s + " " + d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()) : s;
    }

    /**
     * mode is the display size: 0 card, 1 big card, 2 full page, 3 notification, 4 widget. The
     * three slots hold, by pattern: days; years, months, days (adaptive from one year on); weeks,
     * days. Counting up adds one day when Configs.isCountFromOne().
     */
    static WidgetData makeWidgetData(int mode, Context context, int depoch, int method, int pattern) {
        WidgetData wd = new WidgetData();
        int today = STimestamp.getDepoch();
        int from = Math.min(today, depoch);
        int to = Math.max(today, depoch) + (method != 0 && Configs.isCountFromOne() ? 1 : 0);
        int n = to - from;
        int[] v = {0, 0, n};
        int[] u = {R.string.rcd_unit_years, R.string.rcd_unit_months, R.string.rcd_unit_days};
        int first = 2;
        if (pattern == 3) {
            first = 1;
            v[1] = n / 7;
            v[2] = n % 7;
            u[1] = R.string.rcd_unit_weeks;
        } else if (pattern != 1) {
            // Whole months as addDepochYearMonths counts them: Jan 31 + 1 month is Feb's last day.
            int m = (int) ChronoUnit.MONTHS.between(LocalDate.ofEpochDay(from), LocalDate.ofEpochDay(to));
            if (STimestamp.addDepochYearMonths(from, 0, m + 1) <= to) m++;
            if (pattern == 2 || m >= 12) {
                first = 0;
                v[0] = m / 12;
                v[1] = m % 12;
                v[2] = to - STimestamp.addDepochYearMonths(from, 0, m);
            }
        }
        for (int i = first; i < 3; i++) {
            wd.days[i] = "" + v[i];
            wd.units[i] = context.getString(u[i]);
        }
        return wd;
    }

    private WidgetData widgetData(Context context, int mode) {
        WidgetData wd = makeWidgetData(mode, context, depoch, method, pattern);
        wd.title = title;
        wd.date = getDateString(true);
        wd.imageId = imageId;
        wd.imageUri = imageUri;
        return wd;
    }

    /**
     * The three number slots and their units; hidden slots are GONE. color 0 keeps the views' own
     * colour.
     */
    void showDays(int mode, TextView days1, TextView days2, TextView days3, TextView u1, TextView u2, TextView unit, int color) {
        WidgetData wd = makeWidgetData(mode, days1.getContext(), depoch, method, pattern);
        TextView[] tvs = {days1, days2, days3, u1, u2, unit};
        for (int i = 0; i < 6; i++) {
            String s = i < 3 ? wd.days[i] : wd.units[i - 3];
            if (tvs[i] != null) {
                tvs[i].setText(s);
                tvs[i].setVisibility(s == null ? View.GONE : View.VISIBLE);
                if (color != 0) tvs[i].setTextColor(color);
            }
        }
    }

    static void showDays(int mode, RemoteViews views, Context context, int depoch, int method, int pattern,
                         int days1Id, int days2Id, int days3Id, int u1Id, int u2Id, int unitId) {
        showDays(views, makeWidgetData(mode, context, depoch, method, pattern), days1Id, days2Id, days3Id, u1Id, u2Id, unitId);
    }

    static void showDays(RemoteViews views, WidgetData wd, int days1Id, int days2Id, int days3Id, int u1Id, int u2Id, int u3Id) {
        int[] ids = {days1Id, days2Id, days3Id, u1Id, u2Id, u3Id};
        for (int i = 0; i < 6; i++) {
            String s = wd.days == null || wd.units == null ? null : i < 3 ? wd.days[i] : wd.units[i - 3];
            views.setTextViewText(ids[i], s == null ? "" : s);
            views.setViewVisibility(ids[i], s == null ? View.GONE : View.VISIBLE);
        }
    }

    String getWidgetJson(Context context, int mode) {
        return new Gson().toJson(widgetData(context, mode));
    }

    /**
     * null when json is not a record's widget data.
     */
    static WidgetData getWidgetData(String json) {
        try {
            return new Gson().fromJson(json, WidgetData.class);
        } catch (Exception e) {
            log("getWidgetData: " + e.getMessage());
            return null;
        }
    }

    /**
     * An object with the time it was made and the rows of at most three records.
     */
    static String getWidgetListJson(Context context, List<Record> records) {
        WidgetListData ld = new WidgetListData();
        ld.timestamp = System.currentTimeMillis();
        ld.items = new WidgetData[Math.min(3, records.size())];
        for (int i = 0; i < ld.items.length; i++) {
            ld.items[i] = records.get(i).widgetData(context, 0);
        }
        return new Gson().toJson(ld);
    }

    /**
     * null for anything but getWidgetListJson's object (e.g. the "[]" fallback), which the list
     * widget shows as empty.
     */
    static WidgetListData getWidgetListData(String json) {
        try {
            return new Gson().fromJson(json, WidgetListData.class);
        } catch (Exception e) {
            log("getWidgetListData: " + e.getMessage());
            return null;
        }
    }

    static String patternName(Context context, int index) {
        return context.getString(PATTERN_NAMES[Math.max(0, Math.min(3, index))]);
    }

    static String patternNote(Context context, int index) {
        return context.getString(PATTERN_NOTES[Math.max(0, Math.min(3, index))]);
    }

    static String repeatName(Context context, int index) {
        return context.getString(REPEAT_NAMES[Math.max(0, Math.min(2, index))]);
    }

    static int getBgListSize() {
        return BG_COLORS.length;
    }

    private static int bgColor(int imageId) {
        return imageId >= 0 && imageId < BG_COLORS.length ? BG_COLORS[imageId] : BG_NONE_COLOR;
    }

    void showBgImage(ImageView iv, boolean small) {
        showBgImage(iv, imageId, imageUri, small);
    }

    static void showBgSmallImage(ImageView iv, int imageId, String imageUri) {
        showBgImage(iv, imageId, imageUri, true);
    }

    /**
     * A built-in id shows its colour; id -1 shows the picked image, decoded no bigger than needed
     * (small for list thumbnails), or a grey fill when it can't be read.
     */
    static void showBgImage(ImageView iv, int imageId, String imageUri, boolean small) {
        if (iv == null) {
            return;
        }
        Bitmap bm = imageId < 0 ? loadBitmap(iv.getContext(), imageUri, small ? 256 : 1280) : null;
        if (bm != null) {
            iv.setImageBitmap(bm);
        } else {
            iv.setImageDrawable(new ColorDrawable(bgColor(imageId)));
        }
    }

    static void showBgImage(RemoteViews views, Context context, WidgetData wd, int viewId, int width, int height) {
        Bitmap bm = wd.imageId < 0 ? loadBitmap(context, wd.imageUri, Math.max(width, height)) : null;
        if (bm == null) {
            bm = Bitmap.createBitmap(Math.max(1, width / 8), Math.max(1, height / 8), Bitmap.Config.ARGB_8888);
            bm.eraseColor(bgColor(wd.imageId));
        }
        views.setImageViewBitmap(viewId, bm);
    }

    /**
     * Decodes a content/file uri or a plain path, halving until the longer side is under 2 * max.
     */
    private static Bitmap loadBitmap(Context context, String uri, int max) {
        if (context == null || uri == null || uri.isEmpty()) {
            return null;
        }
        Uri u = uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            try (InputStream in = context.getContentResolver().openInputStream(u)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= max) {
                o.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(u)) {
                return BitmapFactory.decodeStream(in, null, o);
            }
        } catch (Exception e) {
            log("loadBitmap: " + e.getMessage());
            return null;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
