package com.velsadex.slib.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.db.SDbQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data controller base. The subclass describes its database in a DbInfo; initDb opens it, creating
 * it at DbInfo's version or bringing an older one up through the upgrade steps (step k takes
 * version k to k+1). Every query runs its worker on one background thread, inside a transaction,
 * and delivers (status, result) on the main looper; status 0 is success.
 */
public abstract class SDCBase {
    private static final String TAG = "SDCBase";
    private static final boolean DEBUG = false;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SDCBase");
        t.setDaemon(true);
        return t;
    });

    private SQLiteOpenHelper mHelper;

    /** The database: its name, version, create entries and per-step upgrade entries. */
    public static class DbInfo {
        final String mName;
        final int mVersion;
        final TableEntry[] mTables;
        final TableEntry[][] mUpTables;

        public DbInfo(String dbName, int version, TableEntry[] tables, IndexEntry[] indexes,
                      TableEntry[][] upgradeTables, IndexEntry[][] upgradeIndexes) {
            mName = dbName;
            mVersion = version;
            mTables = tables;
            mUpTables = upgradeTables;
        }
    }

    /**
     * A create entry holds a table's full column list. In an upgrade step it holds one column to
     * add, or with the flag "!" a whole table to create.
     */
    public static class TableEntry {
        final String mTable;
        final String mDefinition;
        final boolean mWholeTable;

        public TableEntry(String table, String definition) {
            this(table, definition, null);
        }

        public TableEntry(String table, String definition, String flag) {
            mTable = table;
            mDefinition = definition;
            mWholeTable = "!".equals(flag);
        }
    }

    /** No index is made: the app lists none. */
    public static class IndexEntry {
    }

    public interface ActionCallback {
        void onDone();
    }

    public interface GetWithYouDaysCallback {
        void onDays(int days);
    }

    public interface Worker {
        Object run(SDbQuery dbQuery) throws Exception;
    }

    public interface QueryCallback {
        void onDone(int status, Object result);
    }

    public interface PrepareCallback {
        void onDone(boolean isLoaded, Object result);
    }

    protected abstract DbInfo getDbInfo();

    protected abstract String[] TABLE_NAMES();

    protected abstract void doPrepareData(SDbQuery dbQuery);

    protected abstract int getPrepareDataCount(SDbQuery dbQuery);

    protected abstract String colNameOfTimestamps(String table);

    protected abstract String getTblJson(String tbl, HashMap<String, String> item, Gson gson);

    protected abstract HashMap<String, String> getTblItem(String tbl, String src, Gson gson);

    protected abstract void onRestoreDone(Context context, SDbQuery dbQuery, String tbl);

    protected abstract int DB_VER_NUM();

    protected void initDb(Context context) {
        DbInfo info = getDbInfo();
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), info.mName, null, info.mVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                ensureTables(db, info);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                log("upgrade " + oldVersion + " -> " + newVersion);
                for (int s = Math.max(oldVersion, 1) - 1; s < newVersion - 1 && s < info.mUpTables.length; s++) {
                    for (TableEntry e : info.mUpTables[s]) {
                        upgradeTable(db, e);
                    }
                }
                ensureTables(db, info);
            }
        };
    }

    private static void ensureTables(SQLiteDatabase db, DbInfo info) {
        for (TableEntry e : info.mTables) {
            createTable(db, e);
        }
    }

    private static void createTable(SQLiteDatabase db, TableEntry e) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SDbQuery.quote(e.mTable) + " (" + e.mDefinition + ")");
    }

    /** Creates a "!" table, or adds a column the table lacks; a missing table is left to ensureTables. */
    private static void upgradeTable(SQLiteDatabase db, TableEntry e) {
        if (e.mWholeTable) {
            createTable(db, e);
            return;
        }
        String column = e.mDefinition.trim().split("\\s+")[0];
        boolean tableExists = false;
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + SDbQuery.quote(e.mTable) + ")", null)) {
            while (c.moveToNext()) {
                tableExists = true;
                if (column.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return;
                }
            }
        }
        if (tableExists) {
            db.execSQL("ALTER TABLE " + SDbQuery.quote(e.mTable) + " ADD COLUMN " + e.mDefinition);
        }
    }

    /** Status 0 with the worker's result, or -1 and null when there is no database or it threw (rolled back). */
    protected void query(Worker worker, QueryCallback callback) {
        final SQLiteOpenHelper helper = mHelper;
        sExecutor.execute(() -> {
            int status = -1;
            Object result = null;
            if (helper != null) {
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        result = worker.run(new SDbQuery(db));
                        db.setTransactionSuccessful();
                        status = 0;
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception e) {
                    log("query failed: " + e);
                    result = null;
                }
            }
            if (callback != null) {
                final int s = status;
                final Object r = result;
                new Handler(Looper.getMainLooper()).post(() -> callback.onDone(s, r));
            }
        });
    }

    /** For tests: blocks until the queued workers have run; their callbacks wait on the main looper. */
    public static void waitForQueries() {
        try {
            sExecutor.submit(() -> { }).get();
        } catch (Exception e) {
            log("wait: " + e);
        }
    }

    /** Runs doPrepareData; the callback gets (true, rows that needed fixing) on success. */
    public void prepareData(Context context, PrepareCallback callback) {
        query(dbQuery -> {
            int count = getPrepareDataCount(dbQuery);
            doPrepareData(dbQuery);
            return count;
        }, (status, result) -> {
            if (callback != null) callback.onDone(status == 0, result);
        });
    }

    /** Days since the earliest positive timestamp of the table (colNameOfTimestamps); 0 without one. */
    protected void getWithYouDays(String table, GetWithYouDaysCallback callback) {
        query(dbQuery -> {
            String col = colNameOfTimestamps(table);
            if (col == null) {
                return 0;
            }
            String first = dbQuery.table(table).where(col, ">", "0")
                    .orderBy(Collections.singletonList(new SDbQuery.OrderClause(col, "asc"))).value(col);
            long t = parseLong(first, 0);
            return t <= 0 ? 0 : Math.max(0, STimestamp.getDepoch() - STimestamp.getDepoch(t));
        }, (status, result) -> {
            if (callback != null) callback.onDays(status == 0 ? (Integer) result : 0);
        });
    }

    /** Fills NULL destination columns from the source column at the same position, in epoch seconds (ms / 1000, NULL 0). */
    protected void fixEpochData(SDbQuery q, String table, List<String> srcCols, List<String> dstCols, String keyCol) {
        fixEpoch(q, table, srcCols, dstCols, keyCol);
    }

    protected void fixEpochData(SDbQuery q, String table, List<String> srcCols, List<String> dstCols) {
        fixEpochData(q, table, srcCols, dstCols, "id");
    }

    /** The number of rows fixEpochData would change. */
    protected int getFixEpochDataCount(SDbQuery q, String table, List<String> dstCols, String keyCol) {
        return fixEpoch(q, table, null, dstCols, keyCol);
    }

    protected int getFixEpochDataCount(SDbQuery q, String table, List<String> dstCols) {
        return getFixEpochDataCount(q, table, dstCols, "id");
    }

    private int fixEpoch(SDbQuery q, String table, List<String> src, List<String> dst, String key) {
        List<String> fields = new ArrayList<>(dst);
        fields.add(key);
        if (src != null) fields.addAll(src);
        int count = 0;
        for (HashMap<String, String> row : q.table(table).get(fields)) {
            HashMap<String, String> values = new HashMap<>();
            for (int i = 0; i < dst.size(); i++) {
                if (row.get(dst.get(i)) == null) {
                    long t = src == null ? 0 : parseLong(row.get(src.get(i)), 0);
                    values.put(dst.get(i), "" + (t >= 100000000000L ? t / 1000 : t));
                }
            }
            if (!values.isEmpty()) {
                count++;
                if (src != null) q.table(table).where(key, "=", row.get(key)).update(values);
            }
        }
        return count;
    }

    /** Older image values: the text "null" becomes "", a bare file path a file:// uri. */
    protected void fixImgData(SDbQuery q, String table, String column) {
        fixImg(q, table, column, true);
    }

    protected int getFixImgDataCount(SDbQuery q, String table, String column) {
        return fixImg(q, table, column, false);
    }

    private int fixImg(SDbQuery q, String table, String column, boolean apply) {
        int count = 0;
        for (HashMap<String, String> row : q.table(table).get(Collections.singletonList(column))) {
            String v = row.get(column);
            if ("null".equals(v) || (v != null && v.startsWith("/"))) {
                count++;
                if (apply) {
                    HashMap<String, String> values = new HashMap<>();
                    values.put(column, "null".equals(v) ? "" : "file://" + v);
                    q.table(table).where(column, "=", v).update(values);
                }
            }
        }
        return count;
    }

    protected String mapGet(Map<String, String> item, String key) {
        return item == null ? null : item.get(key);
    }

    /** The value as a number; 0 when missing or not a number. */
    protected int mapGetInt(Map<String, String> item, String key) {
        return (int) parseLong(mapGet(item, key), 0);
    }

    /** "true" (or "1") is true; anything else false. */
    protected boolean mapGetBool(Map<String, String> item, String key) {
        String v = mapGet(item, key);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** A day number; depNull when missing or not a number. */
    protected int mapGetDepoch(Map<String, String> item, String key) {
        return (int) parseLong(mapGet(item, key), STimestamp.depNull());
    }

    protected long mapGetTime(Map<String, String> item, String key) {
        return parseLong(mapGet(item, key), 0);
    }

    private static long parseLong(String v, long def) {
        if (v == null) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
