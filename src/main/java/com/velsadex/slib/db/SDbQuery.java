package com.velsadex.slib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small query builder over one SQLite database: table(name) starts a fresh query, where clauses
 * all hold (AND) and bind their values as parameters. Rows come back as column name to text maps;
 * a NULL column gives a null value.
 */
public class SDbQuery {
    private static final String TAG = "SDbQuery";
    private static final boolean DEBUG = false;

    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=");

    private final SQLiteDatabase mDb;

    public SDbQuery(SQLiteDatabase db) {
        mDb = db;
    }

    public Query table(String table) {
        return new Query(table);
    }

    /** One ORDER BY term; direction "desc" sorts down, anything else up. */
    public static class OrderClause {
        final String mColumn;
        final boolean mDesc;

        public OrderClause(String column, String direction) {
            mColumn = column;
            mDesc = "desc".equalsIgnoreCase(direction);
        }
    }

    /** An identifier in double quotes, for table and column names. */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public class Query {
        private final String mTable;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<String> mArgs = new ArrayList<>();
        private final StringBuilder mOrder = new StringBuilder();
        private int mOffset = -1;
        private int mLimit = -1;

        Query(String table) {
            mTable = table;
        }

        /** op is one of = != <> > >= < <=; a null value with "=" matches NULL. */
        public Query where(String column, String op, String value) {
            if (!OPS.contains(op)) {
                throw new IllegalArgumentException("bad operator " + op);
            }
            mWhere.append(mWhere.length() > 0 ? " AND " : "").append(quote(column));
            if (value == null && "=".equals(op)) {
                mWhere.append(" IS NULL");
            } else {
                mWhere.append(' ').append(op).append(" ?");
                mArgs.add(value);
            }
            return this;
        }

        /** Appends the clauses in list order. */
        public Query orderBy(List<OrderClause> order) {
            if (order != null) {
                for (OrderClause c : order) {
                    mOrder.append(mOrder.length() > 0 ? ", " : "").append(quote(c.mColumn)).append(c.mDesc ? " DESC" : " ASC");
                }
            }
            return this;
        }

        public Query offset(int n) {
            mOffset = n;
            return this;
        }

        public Query limit(int n) {
            mLimit = n;
            return this;
        }

        private String whereSql() {
            return mWhere.length() > 0 ? mWhere.toString() : null;
        }

        private String[] args() {
            return mArgs.toArray(new String[0]);
        }

        public List<HashMap<String, String>> get() {
            return get(null);
        }

        /** The matching rows with only the given fields, or every field for null. */
        public List<HashMap<String, String>> get(List<String> fields) {
            StringBuilder sql = new StringBuilder("SELECT ");
            if (fields == null || fields.isEmpty()) {
                sql.append('*');
            } else {
                for (int i = 0; i < fields.size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(quote(fields.get(i)));
                }
            }
            sql.append(" FROM ").append(quote(mTable));
            if (mWhere.length() > 0) sql.append(" WHERE ").append(mWhere);
            if (mOrder.length() > 0) sql.append(" ORDER BY ").append(mOrder);
            if (mLimit > 0 || mOffset > 0) sql.append(" LIMIT ").append(mLimit > 0 ? mLimit : -1);
            if (mOffset > 0) sql.append(" OFFSET ").append(mOffset);

            List<HashMap<String, String>> rows = new ArrayList<>();
            try (Cursor c = mDb.rawQuery(sql.toString(), args())) {
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }

        /** The first matching row, or null. */
        public HashMap<String, String> first() {
            mLimit = 1;
            List<HashMap<String, String>> rows = get();
            return rows.isEmpty() ? null : rows.get(0);
        }

        /** That column of the first matching row; null when no row matches. */
        public String value(String column) {
            mLimit = 1;
            List<HashMap<String, String>> rows = get(Arrays.asList(column));
            return rows.isEmpty() ? null : rows.get(0).get(column);
        }

        /** Inserts one row (null values are NULL); returns the new row id as text, or null on failure. */
        public String insert(HashMap<String, String> values) {
            long id = mDb.insert(mTable, null, toValues(values));
            return id < 0 ? null : "" + id;
        }

        /** Updates every matching row; returns the count. */
        public int update(HashMap<String, String> values) {
            return mDb.update(mTable, toValues(values), whereSql(), args());
        }

        /** Deletes every matching row; returns the count. */
        public int delete() {
            return mDb.delete(mTable, whereSql(), args());
        }
    }

    private static ContentValues toValues(Map<String, String> values) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> e : values.entrySet()) {
            cv.put(e.getKey(), e.getValue());
        }
        return cv;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
