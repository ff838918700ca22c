/*
 * Stores countdown records and their categories in a local database through the inherited query
 * helpers, and keeps reminder items, widgets and the service notification in step with that data.
 * One lazily created instance holds the in-memory category list. Record rows store a category's
 * raw name, and Record objects hold its index in that list, so makeRecord and makeRecordItem
 * convert in both directions. Public methods hand query(...) one lambda that does the database
 * work and a second that receives a status and the result; status 0 with a value of the expected
 * type is passed on, otherwise the callback gets an empty list or null. Writes that add, archive,
 * unarchive or delete an active record also rebuild that record's reminder items and the shared
 * archive reminder with id 0. Backup and restore convert each row to and from JSON with Gson.
 */
package com.pridator.countdays;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.platform.SDCBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DataController extends SDCBase {
    private static final String TAG = "DataController";
    private static final boolean DEBUG = false;

    private static final String TBL_RECORDS = "records";
    private static final String TBL_RECORD_SNS = "recordSns"; // sn - serial number

    private static final String TBL_TYPES = "types";
    static final int TYPE_MAX = 10;
    static final int TYPE_NAME_MAX = 10;
    /**
     * Raw names of the built-in categories. Their order becomes list order when the types table is
     * first seeded, so "__DEF" ends up at index 0, the index that unknown names and out-of-range
     * indexes fall back to.
     */
    private static final String[] INNER_TYPES = {
            "__DEF", "__LIFE", "__STUDY", "__WORK", "__ANNIVERSARY"
    };
    /**
     * Parallel to INNER_TYPES: major() pairs the two arrays by index, so both must keep the same
     * length and order.
     */
    private static final int INNER_TYPE_STRING_RES[] = {
            R.string.type_def, R.string.type_life, R.string.type_study,
            R.string.type_work, R.string.type_anniversary
    };

    /**
     * Minute-of-day values: 9*60 = 540 and 21*60 = 1260. Both are copied into the c0 and c1 fields
     * of every reminder item this class saves.
     */
    private static final int NOTIFY_TIME_CLOCK = 9*60;
    private static final int NOTIFY_TIME_BEFORE = 21 * 60;

    /**
     * Shared category list. A Record's type field is an index into it. It is rebuilt by
     * loadAllRecordTypes and changed in place by the add, rename and delete type methods. Deleting
     * an entry shifts every later index down by one.
     */
    private final List<RecordType> mRecordTypeList = new ArrayList<>();
    /**
     * Maps a built-in raw name to its localized display text. It is filled once from resources in
     * major() and never cleared.
     */
    private final HashMap<String, String> mInnerTypeNames = new HashMap<>();

    /**
     * Created on the first major() call and then reused for every later call.
     */
    private static DataController sInstance;

    /**
     * Only reached through major(). Field initialisers such as DB_INFO run before this body, so
     * the schema exists by the time initDb is called. A null context skips initDb.
     */
    private DataController(Context context) {
        log("new data controller");

        if (context == null) {
            return;
        }

        initDb(context);
    }

    /**
     * Returns the single instance, creating it on first use. The context is needed whenever the
     * name map is still empty, because its strings are read from that context.
     */
    static DataController major(Context context) {
        if (sInstance == null) {
            sInstance = new DataController(context);
        }

        // Localized names come from whichever context first finds the map empty. Because the map
        // is never cleared, a later locale change is not picked up here.
        if (sInstance.mInnerTypeNames.size() <= 0) {
            for (int i = 0; i < INNER_TYPES.length; i ++) {
                sInstance.mInnerTypeNames.put(INNER_TYPES[i], context.getString(INNER_TYPE_STRING_RES[i]));
            }
        }

        return sInstance;
    }

    /**
     * Database name, version, current table schemas, and column definitions grouped by the upgrade
     * step that introduced them (groups 1 to 4). The old INTEGER columns created_at, updated_at
     * and archived_at remain beside the BIGINT columns cre_at, upd_at and arc_at. Writers put "0"
     * in the old columns and real values in the new ones, and doPrepareData copies old values
     * across.
     */
    private final DbInfo DB_INFO = new DbInfo(
            "slf.coutdays",
            DB_VER_NUM(),
            new TableEntry[]{
                    new TableEntry(TBL_RECORDS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "usr_id int(11) NOT NULL DEFAULT 0, " +
                            "title varchar(40) NOT NULL, " +
                            "depoch int(11) NOT NULL, " +           // depoch 日历纪元 1970.1.1 => 0
                            "time int(11) NOT NULL, " +             // time 提醒的时间，分钟数，一天中的分钟序号 0..1440 (9:30 => 0*60+30)
                            "stopped_at BIGINT NULL," +
                            "at_top boolean NOT NULL, " +
                            "archived boolean NOT NULL, " +
                            "auto_archived boolean, " +             // 其值含义：自动归档，非手动归档，自动+手动
                            "archived_at INTEGER NOT NULL DEFAULT 0, " +
                            "arc_at BIGINT NULL," +
                            "notified boolean NOT NULL, " +
                            "notify_days INTEGER NOT NULL DEFAULT 0, " +
                            "method int(4) NOT NULL, " +
                            "pattern int(4) NULL DEFAULT 0, " +  // 0 自适应，1 按日期数，2 按年月日
                            "repeat int(4) NOT NULL, " +
                            "something varchar(240) NOT NULL, " +
                            "image varchar(200) NOT NULL, " +
                            "imgid int(8) NOT NULL, " +
                            "widget varchar(200) NULL, " +
                            "icon int(8) NOT NULL, " +
                            "type varchar(20) NOT NULL, " +         // type 使用默认值 是 "__DEF"
                            "count int(11) NOT NULL, " +
                            "flag varchar(3) NULL, " +
                            "cre_at BIGINT NULL," +
                            "upd_at BIGINT NULL," +
                            "created_at INTEGER NOT NULL," +
                            "updated_at INTEGER NOT NULL"),
                    new TableEntry(TBL_TYPES,
                            "name varchar(20) PRIMARY KEY NOT NULL, " +
                            "usr_id int(11) NOT NULL DEFAULT 0, " +
                            "imgid int(8) NOT NULL," +
                            "flag varchar(3) NULL, " +
                            "cre_at BIGINT NULL," +
                            "upd_at BIGINT NULL," +
                            "created_at INTEGER NOT NULL," +
                            "updated_at INTEGER NULL DEFAULT 0"),
                    new TableEntry(TBL_RECORD_SNS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "usr_id int(11) NOT NULL DEFAULT 0, " +
                            "rcd_id INTEGER NOT NULL," +
                            "sn INTEGER NOT NULL," +
                            "flag varchar(3) NULL, " +
                            "cre_at BIGINT NULL," +
                            "upd_at BIGINT NULL")
            },
            new IndexEntry[0],
            new TableEntry[][]{
                    /*1*/{
                            new TableEntry(TBL_RECORDS, "usr_id int(11) NOT NULL DEFAULT 0"),
                            new TableEntry(TBL_RECORDS, "pattern int(4) NULL DEFAULT 0"),
                            new TableEntry(TBL_TYPES, "usr_id int(11) NOT NULL DEFAULT 0"),
                        },
                    /*2*/{
                            new TableEntry(TBL_RECORDS, "time int(11) NOT NULL DEFAULT 0"),
                            new TableEntry(TBL_RECORDS, "auto_archived boolean"),
                            new TableEntry(TBL_RECORDS, "archived_at INTEGER NOT NULL DEFAULT 0"),
                            new TableEntry(TBL_RECORDS, "notify_days INTEGER NOT NULL DEFAULT 0"),
                        },
                    /*3*/{
                            new TableEntry(TBL_RECORDS, "widget varchar(200) NULL")
                        },
                    /*4*/{
                            new TableEntry(TBL_RECORDS, "stopped_at BIGINT NULL"),
                            new TableEntry(TBL_RECORDS, "arc_at BIGINT NULL"),
                            new TableEntry(TBL_RECORDS, "cre_at BIGINT NULL"),
                            new TableEntry(TBL_RECORDS, "upd_at BIGINT NULL"),
                            new TableEntry(TBL_TYPES, "cre_at BIGINT NULL"),
                            new TableEntry(TBL_TYPES, "upd_at BIGINT NULL"),
                            new TableEntry(TBL_RECORD_SNS,
                                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "usr_id int(11) NOT NULL DEFAULT 0, " +
                                    "rcd_id INTEGER NOT NULL," +
                                    "sn INTEGER NOT NULL," +
                                    "flag varchar(3) NULL, " +
                                    "cre_at BIGINT NULL," +
                                    "upd_at BIGINT NULL",
                                    "!")
                        }
            },
            new IndexEntry[0][]
    );

    /**
     * Hands the schema above to the base class.
     */
    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    @Override
    protected final String[] TABLE_NAMES() {
        return new String[]{
                TBL_TYPES,
                TBL_RECORDS,
                TBL_RECORD_SNS,
        };
    }

    /**
     * Preparation pass. It copies epoch values from the old INTEGER columns into the BIGINT ones,
     * fixes the image column of records, and then loads categories and reminder items. Types pass
     * "name" as the key column because that table has no id column.
     */
    @Override
    protected void doPrepareData(SDbQuery dbQuery) {
        List<String> srcNames = new ArrayList<>();
        srcNames.add("created_at");
        srcNames.add("updated_at");
        List<String> dstNames = new ArrayList<>();
        dstNames.add("cre_at");
        dstNames.add("upd_at");
        fixEpochData(dbQuery, TBL_TYPES, srcNames, dstNames, "name");

        // The same lists are extended rather than rebuilt. Records are therefore converted for
        // three column pairs (created_at, updated_at, archived_at), while types were converted for
        // two.
        srcNames.add("archived_at");
        dstNames.add("arc_at");
        fixEpochData(dbQuery, TBL_RECORDS, srcNames, dstNames);

        fixImgData(dbQuery, TBL_RECORDS, "image");

        // Categories must be loaded before later queries call makeRecord, which maps each row's
        // type name to an index in this list.
        loadAllRecordTypes(dbQuery);
        loadNotifyItems(dbQuery);
    }

    /**
     * Mirrors doPrepareData using the destination column names, and returns the sum of the three
     * fix counts. A column pair added to one method must also be added to the other, or the two
     * will disagree.
     */
    @Override
    protected int getPrepareDataCount(SDbQuery dbQuery) {
        int count = 0;
        List<String> names = new ArrayList<>();
        names.add("cre_at");
        names.add("upd_at");

        count += getFixEpochDataCount(dbQuery, TBL_TYPES, names, "name");

        names.add("arc_at");

        count += getFixEpochDataCount(dbQuery, TBL_RECORDS, names);

        count += getFixImgDataCount(dbQuery, TBL_RECORDS, "image");

        return count;
    }

    /**
     * Builds the ORDER BY list. at_top is written as the text "true" or "false", and "true" sorts
     * after "false", so descending order puts the pinned row first. Any sort method not matched
     * below, including an unset one, falls back to date then time ascending, which puts the
     * nearest date first.
     */
    private List<SDbQuery.OrderClause> getOrderList(boolean isArchive) {
        int method = Configs.getSortMethod();

        List<SDbQuery.OrderClause> order = new ArrayList<>();
        if (isArchive) {
            // Archive lists ignore the user's sort setting and show the latest date and time
            // first.
            order.add(new SDbQuery.OrderClause("depoch", "desc"));
            order.add(new SDbQuery.OrderClause("time", "desc"));
            return order;
        }

        order.add(new SDbQuery.OrderClause("at_top", "desc"));
        switch (method) {
            case SortType.SORT_BY_TITLE_ASC:
                order.add(new SDbQuery.OrderClause("title", "asc"));
                break;
            case SortType.SORT_BY_TITLE_DESC:
                order.add(new SDbQuery.OrderClause("title", "desc"));
                break;
            case SortType.SORT_BY_CREATE_TIME_ASC:
                order.add(new SDbQuery.OrderClause("cre_at", "asc"));
                break;
            case SortType.SORT_BY_CREATE_TIME_DESC:
                order.add(new SDbQuery.OrderClause("cre_at", "desc"));
                break;
            default:
                order.add(new SDbQuery.OrderClause("depoch", "asc"));
                order.add(new SDbQuery.OrderClause("time", "asc"));
                break;
        }
        return order;
    }

    interface QueryRecordListCallback {
        void onDone(List<Record> records);
    }

    /**
     * Pages through records. A type of 0 or below, or an invalid index, means no category filter,
     * so the category at index 0 cannot be used as a filter here. start below 0 means no offset,
     * and count of 0 or below means no limit. Example: type 2, isArchive false, start 20, count 20
     * selects active rows whose type is the raw name at index 2, sorted, and skips 20 to return up
     * to 20.
     */
    void queryRecords(int type, boolean isArchive, int start, int count, QueryRecordListCallback callback) {
        query(dbQuery -> {
            List<Record> recordList = new ArrayList<>();

            String typeText = "";
            if (type > 0) {
                if (validTypeIndex(type)) {
                    typeText = mRecordTypeList.get(type).rawName;
                }
            }

            List<SDbQuery.OrderClause> order = getOrderList(isArchive);

            // Booleans are compared as the strings "true" and "false", matching how makeRecordItem
            // writes them.
            SDbQuery.Query query = dbQuery.table(TBL_RECORDS)
                    .where("archived", "=", "" + isArchive);

            // 归档项 不指定类型
            if (!isArchive && !typeText.isEmpty()) {
                query = query.where("type", "=", typeText);
            }
            query = query.orderBy(order);
            if (start >= 0) {
                query = query.offset(start);
            }
            if (count > 0) {
                query = query.limit(count);
            }

            List<HashMap<String, String>> items = query.get();
            if (items != null) {
                for (HashMap<String, String> item : items) {
                    Record record = makeRecord(item);
                    if (record != null) {
                        recordList.add(record);
                    }
                }
            }

            return recordList;

        }, (status, data) -> {
            List<Record> records = new ArrayList<>();

            // A non-zero status or an unexpected result still reaches the callback, as an empty
            // list rather than null.
            if (status == 0 && data instanceof List) {
                records = (List<Record>) data;
            }

            if (callback != null) callback.onDone(records);
        });
    }

    /**
     * Converts one row into a Record and returns null only for a null row. Columns are read by
     * name, so a row fetched with fewer columns leaves the missing fields at the mapGet helpers'
     * defaults.
     */
    private Record makeRecord(HashMap<String, String> item) {
        if (item == null) {
            return null;
        }

        Record record = new Record();
        record.id = mapGetInt(item, "id");
        record.usrId = mapGetInt(item, "usr_id");
        record.title = mapGet(item, "title");
        record.depoch = mapGetDepoch(item, "depoch");
        record.time = mapGetInt(item, "time");
        record.atTop = mapGetBool(item, "at_top");
        record.method = mapGetInt(item, "method");
        record.pattern = mapGetInt(item, "pattern");
        record.repeat = mapGetInt(item, "repeat");
        record.something = mapGet(item, "something");

        record.archived = mapGetBool(item, "archived");
        record.autoArchived = mapGetBool(item, "auto_archived");
        record.archivedAt = mapGetTime(item, "arc_at");
        record.stoppedAt = mapGetTime(item, "stopped_at");
        record.notified = mapGetBool(item, "notified");
        record.notifyDays = mapGetInt(item, "notify_days");

        // A name not found in the list maps to 0, the same index as the first category.
        record.type = getTypeIndex(mapGet(item, "type"));
        record.imageUri = mapGet(item, "image");
        record.imageId = mapGetInt(item, "imgid");
        record.icon = mapGetInt(item, "icon");
        record.count = mapGetInt(item, "count");
        record.flag = mapGet(item, "flag");
        record.createdAt = mapGetInt(item, "cre_at");
        record.updatedAt = mapGetInt(item, "upd_at");

        // Method values above 1 are folded down. For example, a stored method 3 with pattern 0
        // comes back as method 1 with pattern 1, and a later save writes these folded values.
        if (record.method > 1) {
            record.method = 1;
            record.pattern = 1;
        }

        return record;

    }

    interface QueryRecordCallback {
        void onDone(Record record);
    }

    /**
     * Looks a record up by id, whether archived or not. The callback gets null when the row is
     * absent or the query fails.
     */
    void queryRecord(int id, QueryRecordCallback callback) {
        query(dbQuery -> {
            HashMap<String, String> result = dbQuery.table(TBL_RECORDS)
                    .where("id", "=", "" + id).first();

            return makeRecord(result);
        }, (status, data) -> {
            Record record = null;
            if (status == 0 && data instanceof Record) {
                record = (Record)data;
            }

            if (callback != null) callback.onDone(record);
        });
    }

    /**
     * Returns the first row under the list ordering. Unlike queryRecords, any valid index filters
     * by category, including 0, so passing 0 limits results to the first category.
     */
    void queryTopRecord(int type, boolean isArchive, QueryRecordCallback callback) {
        query(dbQuery -> {
            String typeText = "";
            if (validTypeIndex(type)) {
                typeText = mRecordTypeList.get(type).rawName;
            }

            List<SDbQuery.OrderClause> order = getOrderList(isArchive);

            SDbQuery.Query query = dbQuery.table(TBL_RECORDS)
                    .where("archived", "=", "" + isArchive);

            // 归档项 不指定类型
            if (!isArchive && !typeText.isEmpty()) {
                query = query.where("type", "=", typeText);
            }

            HashMap<String, String> item = query
                    .orderBy(order)
                    .first();

            return makeRecord(item);
        }, (status, data) -> {
            Record record = null;
            if (status == 0 && data instanceof Record) {
                record = (Record)data;
            }
            if (callback != null) callback.onDone(record);
        });
    }

    interface ChkAvailableCallback {
        void onDone(int widgetIndex, int recordId);
    }

    /**
     * Example: widgetIndex 2 and recordId 15. If row 15 is live, the callback gets (0, 15). If row
     * 15 is archived or gone but another live row exists, it gets (2, 0). If no live row exists,
     * it gets (0, 0).
     */
    void chkRecordAvailable(int widgetIndex, int recordId, ChkAvailableCallback callback) {
        query(dbQuery -> {
            // Result 1 means the recordId record exists and is live, so the index is cleared.
            // Result 2 means widgetIndex is set and some live record exists, so the id is cleared.
            // The index check looks for any live record, not a particular row.
            boolean recordLive = (recordId > 0) && recordAvailable(dbQuery, recordId);
            if (recordLive) {
                return 1;
            }
            boolean canBind = (widgetIndex > 0) && recordAvailable(dbQuery);
            return canBind ? 2 : 0;
        }, (status, result) -> {
            int index = widgetIndex;
            int id = recordId;
            int res = 0;
            if (status == 0 && result instanceof Integer) {
                res = (Integer)result;
            }
            if (res == 1) {
                index = 0;
            }
            else if (res == 2) {
                id = 0;
            }
            else {
                index = 0;
                id = 0;
            }

            if (callback != null) callback.onDone(index, id);
        });
    }

    /**
     * 是否有记录项可用？
     * @return true有，false无
     */
    private boolean recordAvailable(SDbQuery dbQuery) {
        if (dbQuery == null) {
            return false;
        }

        // An absent or empty id string is taken to mean no active row exists.
        String first = dbQuery.table(TBL_RECORDS)
                .where("archived", "=", "false")
                .value("id");
        return first != null && !first.isEmpty();
    }

    /**
     * True only when the row with this id exists and is not archived.
     */
    private boolean recordAvailable(SDbQuery dbQuery, int id) {
        if (dbQuery == null) {
            return false;
        }

        String first = dbQuery.table(TBL_RECORDS)
                .where("id", "=", "" + id)
                .where("archived", "=", "false")
                .value("id");
        return first != null && !first.isEmpty();
    }

    /**
     * Builds the full column map used for inserts and updates, so an update with it rewrites every
     * column except id. A null record gives an empty map, and an update with that map changes
     * nothing.
     */
    private HashMap<String, String> makeRecordItem(Record record) {
        HashMap<String, String> item = new HashMap<>();

        if (record == null) {
            return item;
        }

        item.put("usr_id", "" + record.usrId);
        // id 是整形 主键自增的，由数据库对象自行决定
        item.put("title", record.title);
        item.put("depoch", "" + record.depoch);
        item.put("time", "" + record.time);
        item.put("at_top", "" + record.atTop);
        item.put("method", "" + record.method);
        item.put("pattern", "" + record.pattern);
        item.put("repeat", "" + record.repeat);
        item.put("something", record.something);

        item.put("archived", "" + record.archived);
        item.put("auto_archived", "" + record.autoArchived);
        item.put("arc_at", "" + record.archivedAt);
        item.put("archived_at", "0");
        item.put("stopped_at", "" + record.stoppedAt);
        item.put("notified", "" + record.notified);
        item.put("notify_days", "" + record.notifyDays);

        // The record's type must be a valid index into mRecordTypeList, or get() throws
        // IndexOutOfBoundsException.
        item.put("type", mRecordTypeList.get(record.type).rawName);

        item.put("image", record.imageUri);
        item.put("imgid", "" + record.imageId);
        item.put("icon", "" + record.icon);
        item.put("count", "" + record.count);
        item.put("flag", record.flag);
        item.put("cre_at", "" + record.createdAt);
        item.put("upd_at", "" + record.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        return item;
    }

    /**
     * The callback fires after the work whatever the status, and receives no result.
     */
    void addRecord(Record record, ActionCallback callback) {
        query(dbQuery -> {
            doAddRecord(dbQuery, record);
            return null;
        }, (status, data) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * Inserts a record. At most one row stays pinned because a pinned insert first unpins every
     * other row. doArchive and launchRptRcdsChecking also use this method to insert an archived
     * copy of an occurrence.
     */
    private void doAddRecord(SDbQuery dbQuery, Record record) {
        if (dbQuery == null || record == null) {
            return;
        }

        if (record.atTop) {
            HashMap<String, String> item = new HashMap<>();
            item.put("at_top", "false");
            dbQuery.table(TBL_RECORDS)
                    .where("at_top", "=", "true")
                    .update(item);
        }

        log("addRecord " + record.title);
        HashMap<String, String> item = makeRecordItem(record);
        String strId = dbQuery.table(TBL_RECORDS).insert(item);
        log("strId " + strId);
        log(strId);
        try {
            // The new row id replaces record.id. If the insert returns a value that does not parse
            // as a number, the old id stays and only a log line records it.
            record.id = Integer.parseInt(strId);
            log("addRecord done: " + record.id);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        // Only active records get per-record reminder items. An archived insert leaves reminders
        // as they were.
        if (!record.archived) {
            int today = STimestamp.getDepoch();
            updateNotifyItem(record, today);
            updateArchivedNotify(dbQuery, today);
        }
    }

    /**
     * A null record returns without calling the callback. Editing an archived record rewrites its
     * row but leaves any existing reminder items untouched.
     */
    void editRecord(Record record, ActionCallback callback) {
        if (record == null) {
            return;
        }

        query(dbQuery -> {
            if (record.atTop) {
                HashMap<String, String> item = new HashMap<>();
                item.put("at_top", "false");
                dbQuery.table(TBL_RECORDS)
                        .where("at_top", "=", "true")
                        .update(item);
            }

            HashMap<String, String> item = makeRecordItem(record);
            dbQuery.table(TBL_RECORDS)
                    .where("id", "=", "" + record.id)
                    .update(item);

            if (!record.archived) {
                int today = STimestamp.getDepoch();
                updateNotifyItem(record, today);
                updateArchivedNotify(dbQuery, today);
            }

            return null;
        }, (status, data) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * Deletes the row and the four reminder ids reserved for it, base+1 to base+4 with base =
     * id*10 (id 7 gives 71 to 74). It then recomputes the archive reminder; depNull tells
     * updateArchivedNotify to use the current day.
     */
    void delRecord(Record record, ActionCallback callback) {
        if (record == null) {
            return;
        }

        query(dbQuery -> {
            dbQuery.table(TBL_RECORDS)
                    .where("id", "=", "" + record.id)
                    .delete();

            int base = record.id * 10;
            SNotifyController.getInstance().del(base + 1);
            SNotifyController.getInstance().del(base + 2);
            SNotifyController.getInstance().del(base + 3);
            SNotifyController.getInstance().del(base + 4);
            updateArchivedNotify(dbQuery, STimestamp.depNull());

            return null;
        }, (status, data) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * Dispatches on the caller's archived flag. The row's stored state is not re-read first.
     */
    void toggleArchive(Record record, ActionCallback callback) {
        if (record == null) {
            return;
        }

        query(dbQuery -> {
            if (record.archived) {
                doUnarchive(dbQuery, record);
            }
            else {
                doArchive(dbQuery, record);
            }
            return null;
        }, (status, data) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * For a date-based repeating record (method 0, repeat set) whose date is today or earlier, the
     * original row stays active and gets its date advanced, while an archived copy of this
     * occurrence with the old date is inserted. Other records, and repeat values the loop cannot
     * step, fall through to plain archiving further down.
     */
    private void doArchive(SDbQuery dbQuery, Record record) {
        if (dbQuery == null || record == null || record.archived) {
            return;
        }

        int today = STimestamp.getDepoch();

        // 归档的时候，更新纪念日到当年当月。
        if (record.method == 0 && record.repeat != 0 && record.depoch <= today) {
            // The loop steps until the date is after today. A record dated exactly today is
            // therefore moved forward one step as well.
            int newDepoch = record.depoch;

            // repeat 1 steps with addDepochYearMonths(d, 0, 1) and repeat 2 with
            // addDepochYearMonths(d, 1, 0). Any other value sets depNull, which ends the loop and
            // skips the copy.
            while (!STimestamp.isDepNull(newDepoch) && newDepoch <= today) {
                switch (record.repeat) {
                    case 1:
                        newDepoch = STimestamp.addDepochYearMonths(newDepoch, 0, 1);
                        break;
                    case 2:
                        newDepoch = STimestamp.addDepochYearMonths(newDepoch, 1, 0);
                        break;
                    default:
                        newDepoch = STimestamp.depNull();
                        break;
                }
            }

            if (!STimestamp.isDepNull(newDepoch)) {
                updateRecordDepoch(dbQuery, record.id, newDepoch);
                record.atTop = false;
                record.archived = true;
                // record still holds the old date, so the inserted copy keeps this occurrence's
                // date, and record.id becomes the copy's id.
                doAddRecord(dbQuery, record);
                return;
            }
        }

        // Plain archiving marks the row archived and unpins it, removes its four reminder items,
        // and recomputes the archive reminder.
        record.archived = true;
        HashMap<String, String> item = new HashMap<>();
        item.put("archived", "" + record.archived);
        item.put("at_top", "false");
        dbQuery.table(TBL_RECORDS)
                .where("id", "=", "" + record.id)
                .update(item);

        int base = record.id * 10;
        SNotifyController.getInstance().del(base + 1);
        SNotifyController.getInstance().del(base + 2);
        SNotifyController.getInstance().del(base + 3);
        SNotifyController.getInstance().del(base + 4);
        updateArchivedNotify(dbQuery, STimestamp.depNull());
    }

    /**
     * Clears only the archived flag, so a row unpinned when it was archived stays unpinned.
     * Reminders are rebuilt from the caller's Record, so its date and repeat fields must be
     * current.
     */
    private void doUnarchive(SDbQuery dbQuery, Record record) {
        if (dbQuery == null) {
            return;
        }

        record.archived = false;
        HashMap<String, String> item = new HashMap<>();
        item.put("archived", "false");
        dbQuery.table(TBL_RECORDS)
                .where("id", "=", "" + record.id)
                .update(item);

        int today = STimestamp.getDepoch();
        updateNotifyItem(record, today);
        updateArchivedNotify(dbQuery, today);
    }

    /**
     * Pinning first clears every other pin. Unpinning changes only this row.
     */
    void bringToTop(Record record, boolean toTop, ActionCallback callback) {
        if (record == null) {
            return;
        }

        query(dbQuery -> {
            if (toTop) {
                HashMap<String, String> item = new HashMap<>();
                item.put("at_top", "false");
                dbQuery.table(TBL_RECORDS)
                        .where("at_top", "=", "true")
                        .update(item);
            }

            HashMap<String, String> item = new HashMap<>();
            item.put("at_top", "" + toTop);
            dbQuery.table(TBL_RECORDS)
                    .where("id", "=", "" + record.id)
                    .update(item);
            return null;
        }, (status, data) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * Read-modify-write of the view counter, with no callback. A missing row or a non-numeric
     * count makes parseInt throw, and the exception is logged and swallowed.
     */
    void addViewCount(int id) {
        query(dbQuery -> {
            String countText = dbQuery.table(TBL_RECORDS)
                    .where("id", "=", "" + id)
                    .value("count");

            try {
                int count = Integer.parseInt(countText);
                count ++;

                HashMap<String, String> item = new HashMap<>();
                item.put("count", "" + count);
                dbQuery.table(TBL_RECORDS)
                        .where("id", "=", "" + id)
                        .update(item);
            }
            catch (Exception e) {
                log("Exception:" + e.getMessage());
            }
            return null;
        }, null);
    }

    /**
     * Active date-based (method 0) rows dated on or after depoch. Only five columns are fetched,
     * so the other Record fields keep their defaults.
     */
    private List<Record> getNotifyRecords(SDbQuery dbQuery, int depoch) {
        List<Record> records = new ArrayList<>();

        if (dbQuery != null) {
            List<String> fields = new ArrayList<>();
            fields.add("id");
            fields.add("title");
            fields.add("depoch");
            fields.add("time");
            fields.add("repeat");

            List<HashMap<String, String>> items = dbQuery.table(TBL_RECORDS)
                    .where("method", "=", "0")
                    .where("archived", "=", "false")
                    .where("depoch", ">=", "" + depoch)
                    .get(fields);

            if (items != null) {
                for (HashMap<String, String> item : items) {
                    Record record = new Record();
                    record.id = mapGetInt(item, "id");
                    record.title = mapGet(item, "title");
                    record.depoch = mapGetDepoch(item, "depoch");
                    record.time = mapGetInt(item, "time");
                    record.repeat = mapGetInt(item, "repeat");

                    records.add(record);
                }
            }
        }

        return records;
    }

    /**
     * Batch form of doArchive's repeat handling, for active repeating rows dated strictly before
     * depoch. Each one is stepped until its date passes depoch, the row's date is updated, and an
     * archived copy with the old date is inserted. A repeat value other than 1 or 2 sets bDone and
     * leaves the row untouched. Rows dated exactly depoch are not selected here, unlike in
     * doArchive.
     */
    void launchRptRcdsChecking(int depoch, ActionCallback callback) {
        query(dbQuery -> {
            List<HashMap<String, String>> items = dbQuery.table(TBL_RECORDS)
                    .where("method", "=", "0")
                    .where("archived", "=", "false")
                    .where("repeat", ">", "0")
                    .where("depoch", "<", "" + depoch)
                    .get();
            if (items != null && !items.isEmpty()) {
                for (HashMap<String, String> item : items) {
                    Record record = makeRecord(item);
                    if (record == null) {
                        continue;
                    }

                    int newDepoch = record.depoch;
                    boolean bDone = false;
                    while (newDepoch <= depoch && !bDone) {
                        switch (record.repeat) {
                            case 1:
                                newDepoch = STimestamp.addDepochYearMonths(newDepoch, 0, 1);
                                break;
                            case 2:
                                newDepoch = STimestamp.addDepochYearMonths(newDepoch, 1, 0);
                                break;
                            default:
                                bDone = true;
                                break;
                        }
                    }

                    if (!bDone) {
                        updateRecordDepoch(dbQuery, record.id, newDepoch);
                        record.atTop = false;
                        record.archived = true;
                        doAddRecord(dbQuery, record);
                    }
                }
            }
            return null;
        }, (status, result) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * Changes only the depoch column of the given row.
     */
    private void updateRecordDepoch(SDbQuery dbQuery, int id, int depoch) {
        if (dbQuery == null) {
            return;
        }

        HashMap<String, String> item = new HashMap<>();
        item.put("depoch", ""+depoch);
        dbQuery.table(TBL_RECORDS)
                .where("id", "=", "" + id)
                .update(item);
    }

    /**
     * True when at least one active method-0 row is dated before depoch. Any non-null archived
     * value from a matching row counts as a hit.
     */
    private boolean haveRecordsToBeArchived(SDbQuery dbQuery, int depoch) {
        if (dbQuery == null) {
            return false;
        }

        String value = dbQuery.table(TBL_RECORDS)
                .where("method", "=", "0")
                .where("archived", "=", "false")
                .where("depoch", "<", "" + depoch)
                .value("archived");
        return value != null;
    }

    /**
     * Only active rows are returned. An archived or deleted record yields null.
     */
    void queryWidgetRecord(int id, QueryRecordCallback callback) {
        query(dbQuery -> {
            HashMap<String, String> item = dbQuery.table(TBL_RECORDS)
                    .where("id", "=", "" + id)
                    .where("archived", "=", "false")
                    .first();

            return makeRecord(item);
        }, (status, result) -> {
            Record record = null;
            if (status == 0 && result instanceof Record) {
                record = (Record)result;
            }

            if (callback != null) callback.onDone(record);
        });
    }

    /**
     * Up to three active rows under the active-list ordering, with no category filter.
     */
    void queryWidgetRecordList(QueryRecordListCallback callback) {
        query(dbQuery -> {
            List<SDbQuery.OrderClause> order = getOrderList(false);
            List<Record> recordList = new ArrayList<>();

            List<HashMap<String, String>> list = dbQuery.table(TBL_RECORDS)
                    .where("archived", "=", "false")
                    .orderBy(order)
                    .limit(3)
                    .get();
            if (list != null) {
                for (HashMap<String, String> item : list) {
                    Record record = makeRecord(item);
                    if (record != null) {
                        recordList.add(record);
                    }
                }
            }

            return recordList;
        }, (status, result) -> {
            List<Record> recordList = new ArrayList<>();
            if (status == 0 && result instanceof List) {
                recordList = (List<Record>) result;
            }

            if (callback != null) callback.onDone(recordList);
        });
    }

    /**
     * First active row under the current sort, used by updateWidgetInfo.
     */
    private void getRecentOngoingRecord(QueryRecordCallback callback) {
        query(dbQuery -> {
            List<SDbQuery.OrderClause> order = getOrderList(false);
            HashMap<String, String> item = dbQuery.table(TBL_RECORDS)
                    .where("archived", "=", "false")
                    .orderBy(order)
                    .first();

            return makeRecord(item);
        }, (status, result) -> {
            Record record = null;
            if (status == 0 && result instanceof Record) {
                record = (Record)result;
            }

            if (callback != null) callback.onDone(record);
        });
    }

    void getWithYouDays(GetWithYouDaysCallback callback) {
        getWithYouDays(TBL_RECORDS, callback);
    }

    /**
     * Rebuilds the category list from the types table. When the table holds nothing, the built-ins
     * are inserted in INNER_TYPES order and appended by doAddRecordType. Built-in entries then get
     * localized display names, while custom categories keep their stored name. If major() has not
     * filled mInnerTypeNames yet, raw names remain as display names.
     */
    private void loadAllRecordTypes(SDbQuery dbQuery) {
        if (dbQuery == null) {
            return;
        }

        mRecordTypeList.clear();

        List<HashMap<String, String>> list = dbQuery.table(TBL_TYPES).get();
        if (list != null) {
            for (HashMap<String, String> item : list) {
                RecordType record = makeRecordType(item);
                if (record != null) {
                    mRecordTypeList.add(record);
                }
            }
        }

        if (mRecordTypeList.isEmpty()) {
            for (int i = 0; i < INNER_TYPES.length; i ++) {
                String name = INNER_TYPES[i];
                // Raw and display name both start as the built-in key, and the localization loop
                // below replaces the display name.
                RecordType record = new RecordType(name, name, i);
                doAddRecordType(dbQuery, record);
            }
        }

        for (RecordType record : mRecordTypeList) {
            String res = mInnerTypeNames.get(record.rawName);
            if (res != null) {
                record.name = res;
            }
        }
    }

    /**
     * Both name fields start as the stored key. Localization is applied afterwards by
     * loadAllRecordTypes. A null row gives null.
     */
    private RecordType makeRecordType(HashMap<String, String> item) {
        if (item == null) {
            return null;
        }

        RecordType record = new RecordType();

        record.rawName = mapGet(item, "name");
        record.name = mapGet(item, "name");
        record.usrId = mapGetInt(item, "usr_id");
        record.imageId = mapGetInt(item, "imgid");
        record.flag = mapGet(item, "flag");
        record.createdAt = mapGetInt(item, "cre_at");
        record.updatedAt = mapGetInt(item, "upd_at");

        return record;
    }

    /**
     * Returns the live list itself, so callers see later changes and any change they make alters
     * this controller's state.
     */
    List<RecordType> getRecordTypes() {
        return mRecordTypeList;
    }

    private int getTypeIndex(String type) {
        for (int ii = 1; ii < mRecordTypeList.size(); ii ++) {
            RecordType record = mRecordTypeList.get(ii);
            if (record.rawName.equals(type)) {
                return ii;
            }
        }
        return 0;
    }

    /**
     * Accepts index 0, the first category.
     */
    boolean validTypeIndex(int type) {
        return type >= 0 && type < mRecordTypeList.size();
    }

    /**
     * Matches either display or raw name, so a name equal to a localized built-in name counts as
     * existing.
     */
    boolean typeNameExists(String name) {
        for (RecordType record : mRecordTypeList) {
            if (record.name.equals(name) || record.rawName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An out-of-range index falls back to the first entry. An empty list gives null.
     */
    RecordType getRecordType(int type) {
        if (mRecordTypeList.size() <= 0) {
            return null;
        }

        int ii = type;
        if (type < 0 || type >= mRecordTypeList.size()) {
            ii = 0;
        }

        return mRecordTypeList.get(ii);
    }

    /**
     * Fills whichever of name or rawName is empty from the other, then inserts only when no row
     * already uses that raw name. The list is appended only when an insert happens, so a duplicate
     * changes nothing.
     */
    private void doAddRecordType(SDbQuery dbQuery, RecordType record) {
        if (dbQuery == null || record == null) {
            return;
        }

        if (!record.name.isEmpty() && record.rawName.isEmpty()) {
            record.rawName = record.name;
        }
        if (!record.rawName.isEmpty() && record.name.isEmpty()) {
            record.name = record.rawName;
        }

        String existing = dbQuery.table(TBL_TYPES)
                .where("name", "=", record.rawName)
                .value("name");
        if (existing == null) {
            HashMap<String, String> item = makeRecordTypeItem(record);
            dbQuery.table(TBL_TYPES).insert(item);
            mRecordTypeList.add(record);
        }
    }

    /**
     * The old INTEGER columns get "0". Timestamps go into cre_at and upd_at.
     */
    private HashMap<String, String> makeRecordTypeItem(RecordType record) {
        HashMap<String, String> item = new HashMap<>();
        if (record == null) {
            return item;
        }

        item.put("name", record.rawName);
        item.put("usr_id", ""+record.usrId);
        item.put("imgid", ""+record.imageId);
        item.put("flag", record.flag);
        item.put("cre_at", ""+record.createdAt);
        item.put("upd_at", ""+record.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        return item;
    }

    /**
     * A null record returns without calling the callback. A duplicate name silently does nothing,
     * but the callback still fires.
     */
    void addRecordType(RecordType record, ActionCallback callback) {
        if (record == null) {
            return;
        }

        query(dbQuery -> {
            doAddRecordType(dbQuery, record);
            return null;
        }, (status, result) -> {
            if (callback != null) callback.onDone();
        });
    }

    /**
     * Renames a category. Nothing changes unless oldName exists and newName is free, yet the
     * callback fires either way. Example: renaming "Trip" to "Travel" updates the types row key,
     * the list entry (both names, which drops any localized display name), and every record row
     * whose type is "Trip".
     */
    void editRecordType(String oldName, String newName, ActionCallback callback) {
        if (oldName == null || oldName.isEmpty()
                || newName == null || newName.isEmpty()) {
            return;
        }

        query(dbQuery -> {
            if (dbQuery.table(TBL_TYPES).where("name", "=", oldName).value("name") == null) {
                return null;
            }
            if (dbQuery.table(TBL_TYPES).where("name", "=", newName).value("name") != null) {
                return null;
            }

            HashMap<String, String> item = new HashMap<>();

            item.put("name", newName);
            dbQuery.table(TBL_TYPES).where("name", "=", oldName).update(item);

            for (RecordType existingItem : mRecordTypeList) {
                if (existingItem.rawName.equals(oldName)) {
                    existingItem.rawName = newName;
                    existingItem.name = newName;
                }
            }

            item = new HashMap<>();
            item.put("type", newName);
            dbQuery.table(TBL_RECORDS).where("type", "=", oldName).update(item);
            return null;
        }, ((status, result) -> {
            if (callback != null) callback.onDone();
        }));
    }

    /**
     * Removes a category and moves its records to another one. A name absent from the table leaves
     * everything unchanged, but the callback still fires.
     */
    void delRecordType(RecordType record, ActionCallback callback) {
        if (record == null) {
            return;
        }

        query(dbQuery -> {
            if (dbQuery.table(TBL_TYPES).where("name", "=", record.rawName).value("name") == null) {
                return null;
            }

            dbQuery.table(TBL_TYPES).where("name", "=", record.rawName).delete();

            HashMap<String, String> item = new HashMap<>();
            // Records of the deleted type move to the type at index 1, or to index 0 when index 1
            // is the one deleted. That name is read before the deleted entry leaves the list, and
            // the list must hold at least two types.
            int moveTo = mRecordTypeList.get(1).rawName.equals(record.rawName) ? 0 : 1;
            item.put("type", mRecordTypeList.get(moveTo).rawName);
            dbQuery.table(TBL_RECORDS).where("type", "=", record.rawName).update(item);

            // Removing the entry shifts later indexes down by one, so Record objects created
            // earlier may now point at a different category.
            RecordType delItem = null;
            for (RecordType existingItem : mRecordTypeList) {
                if (existingItem.rawName.equals(record.rawName)) {
                    delItem = existingItem;
                    break;
                }
            }
            if (delItem != null) {
                mRecordTypeList.remove(delItem);
            }
            return null;
        }, ((status, result) -> {
            if (callback != null) callback.onDone();
        }));
    }

    /**
     * Copies the first active record into the widget settings read by setupNotifyRemoteViews. When
     * no active record exists, the previous settings stay as they were.
     */
    static void updateWidgetInfo(Context context) {
        if (context == null) {
            return;
        }

        major(context).getRecentOngoingRecord(record -> {
            if (record != null) {
                Configs.setWidget1Title(record.title);
                Configs.setWidget1Depoch(record.depoch);
                Configs.setWidget1Method(record.method);
                Configs.setWidget1Pattern(record.pattern);
                Configs.setWidget1ImageId(record.imageId);
                Configs.setWidget1ImageUri(record.imageUri);
            }
        });
    }

    /**
     * Builds the notification with the custom layout filled by setupNotifyRemoteViews, titled with
     * the app name and with empty text. A null context gives null.
     */
    Notification getServiceNotification(Context context) {
        if (context == null) {
            return null;
        }

        SNotification notification = new SNotification(context, R.drawable.ic_notification, R.drawable.ic_notification_large);

        if (DEBUG) { log("setup forground notification"); }

        String title = context.getString(R.string.app_name);
        String text = "";

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_foreground);
        setupNotifyRemoteViews(context, views);
        return notification.get(title, text, MainActivity.class, views, true);
    }

    /**
     * Same views as getServiceNotification, but sent rather than returned. It does nothing when
     * the service is unavailable, the setting is off, or the context is null.
     */
    static void updateServiceNotification(Context context) {
        if (MainService.notAvailable() || !Configs.isForegroundNotifyEnabled() || context == null) {
            return;
        }

        SNotification notification = new SNotification(context, R.drawable.ic_notification, R.drawable.ic_notification_large);

        if (DEBUG) { log("setup forground notification"); }

        String title = context.getString(R.string.app_name);
        String text = "";

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_foreground);
        setupNotifyRemoteViews(context, views);
        notification.send(title, text, views, MainActivity.class);
    }

    /**
     * Sends a general update and then one per item widget provider with 0 as the record argument.
     */
    static void updateAllWidgets(Context context) {
        SWidgets.notifyUpdate(context);
        SWidgets.notifyUpdate(context, ItemBarWidgetProvider.ID, 0);
        SWidgets.notifyUpdate(context, ItemBlkWidgetProvider.ID, 0);
        SWidgets.notifyUpdate(context, ItemPicWidgetProvider.ID, 0);
    }

    /**
     * Updates only the three item widget providers, passing this record id.
     */
    static void updateWidget(Context context, int recordId) {
        SWidgets.notifyUpdate(context, ItemBarWidgetProvider.ID, recordId);
        SWidgets.notifyUpdate(context, ItemBlkWidgetProvider.ID, recordId);
        SWidgets.notifyUpdate(context, ItemPicWidgetProvider.ID, recordId);
    }

    static void updateWidgets(Context context) {
        SWidgets.notifyUpdate(context);
        SWidgets.notifyUpdate(context, ItemBarWidgetProvider.ID, 0);
        SWidgets.notifyUpdate(context, ItemBlkWidgetProvider.ID, 0);
        SWidgets.notifyUpdate(context, ItemPicWidgetProvider.ID, 0);
    }

    /**
     * Fills the notification layout from saved settings, which are reloaded first. Password
     * protection shows only the protected panel. Otherwise an empty saved title shows the 'new'
     * panel, and a non-empty one shows the item with its title and day figures. When the service
     * is unavailable, views are left untouched.
     */
    private static void setupNotifyRemoteViews(Context context, RemoteViews views) {
        if (MainService.notAvailable()) {
            return;
        }

        Configs.load(context);

        if (Configs.needPasswordProtection()) {
            views.setViewVisibility(R.id.ntf_lay_protected, View.VISIBLE);
            views.setViewVisibility(R.id.ntf_lay_item, View.GONE);
            views.setViewVisibility(R.id.ntf_lay_new, View.GONE);
        }
        else {
            views.setViewVisibility(R.id.ntf_lay_protected, View.GONE);

            String title = Configs.getWidget1Title();
            if (!title.isEmpty()) {
                views.setViewVisibility(R.id.ntf_lay_item, View.VISIBLE);
                views.setViewVisibility(R.id.ntf_lay_new, View.GONE);

                int depoch = Configs.getWidget1Depoch();
                int method = Configs.getWidget1Method();
                int pattern = Configs.getWidget1Pattern();
                views.setTextViewText(R.id.ntf_tv_title, title);
                Record.showDays(views, Record.makeWidgetData(3, context, depoch, method, pattern), R.id.ntf_tv_days1, R.id.ntf_tv_days2, R.id.ntf_tv_days3, R.id.ntf_tv_u1, R.id.ntf_tv_u2, R.id.ntf_tv_unit);
            }
            else {
                views.setViewVisibility(R.id.ntf_lay_item, View.GONE);
                views.setViewVisibility(R.id.ntf_lay_new, View.VISIBLE);
            }
        }

        // set stop btn clicked action
        Intent stopIntent = new Intent(MainService.ACTION_STOP_FOREGROUND_SERVCIE);
        log("setupNotifyRemoteViews getPackageName " + context.getPackageName());
        // The package name travels with the stop broadcast so the receiver gets it as an extra.
        stopIntent.putExtra(MainService.EXTRA_FOREGROUND_PKG_NAME, context.getPackageName());
        // Newer Android releases require an explicit mutability flag on a PendingIntent.
        views.setOnClickPendingIntent(R.id.ntf_iv_close, PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * If the reminder controller already holds items, only the archive reminder is recomputed.
     * Per-record items are built from the database only when it is empty, which onRestoreDone
     * relies on by clearing it first.
     */
    private void loadNotifyItems(SDbQuery dbQuery) {
        if (dbQuery == null) {
            return;
        }

        Configs.setNotifyWays(3);
        if (SNotifyController.getInstance().isEmpty()) {
            // make all items
            makeNotifyItems(dbQuery);
        }
        else {
            updateArchivedNotify(dbQuery, STimestamp.depNull()); // calc archived depoch
        }
    }

    /**
     * Builds reminders for every active date-based record dated today or later, then the archive
     * reminder.
     */
    private void makeNotifyItems(SDbQuery dbQuery) {
        if (dbQuery == null) {
            return;
        }

        int today = STimestamp.getDepoch();

        List<Record> records = getNotifyRecords(dbQuery, today);
        for (Record record : records) {
            updateNotifyItem(record, today);
        }

        updateArchivedNotify(dbQuery, today);
    }

    /**
     * Saves up to four reminder items with ids base+1 to base+4, where base = id*10; id 0 itself
     * is left for the archive reminder. Example: record 12 dated D with repeat 2 gives ids 121 at
     * D, 122 at D-1, 123 at D-7 and 124 at D-30, all with type 4. Repeat 1 uses type 3 and deletes
     * id 124's counterpart instead of saving it. Any other repeat uses type 0.
     */
    private void updateNotifyItem(Record record, int today) {
        if (STimestamp.isDepNull(today)) {
            today = STimestamp.getDepoch();
        }

        int type = 0;
        if (record.repeat == 1) {
            type = 3;
        }
        else if (record.repeat == 2) {
            type = 4;
        }

        int base = record.id * 10;

        SNotifyController.Item item = new SNotifyController.Item();
        item.id = base + 1; // base == 0 is for archive item
        item.type = type;
        item.v = 1;
        item.d = record.depoch;
        item.e = STimestamp.depNull();
        item.c0 = NOTIFY_TIME_CLOCK;
        item.c1 = NOTIFY_TIME_BEFORE;
        item.title = record.title;
        item.cont = "0";
        SNotifyController.getInstance().save(item);

        item = new SNotifyController.Item();
        item.id = base + 2;
        item.type = type;
        item.v = 1;
        item.d = record.depoch - 1;
        item.e = STimestamp.depNull();
        item.c0 = NOTIFY_TIME_CLOCK;
        item.c1 = NOTIFY_TIME_BEFORE;
        item.title = record.title;
        item.cont = "1"; // before one day
        SNotifyController.getInstance().save(item);

        item = new SNotifyController.Item();
        item.id = base + 3;
        item.type = type;
        item.v = 1;
        item.d = record.depoch - 7;
        item.e = STimestamp.depNull();
        item.c0 = NOTIFY_TIME_CLOCK;
        item.c1 = NOTIFY_TIME_BEFORE;
        item.title = record.title;
        item.param = "7";
        SNotifyController.getInstance().save(item);

        if (record.repeat == 1) {
            SNotifyController.getInstance().del(base + 4);
            return;
        }
        item = new SNotifyController.Item();
        item.id = base + 4;
        item.type = type; // same type for easy
        item.v = 1;
        item.d = record.depoch - 30;
        item.e = STimestamp.depNull();
        item.c0 = NOTIFY_TIME_CLOCK;
        item.c1 = NOTIFY_TIME_BEFORE;
        item.title = record.title;
        item.param = "30";
        SNotifyController.getInstance().save(item);
    }

    /**
     * Keeps the single archive reminder, id 0, in step with the data: it is saved dated today
     * while some active date-based row is dated before today, and deleted otherwise. A depNull day
     * means the current day.
     */
    private void updateArchivedNotify(SDbQuery dbQuery, int today) {
        if (dbQuery == null) {
            return;
        }

        if (STimestamp.isDepNull(today)) {
            today = STimestamp.getDepoch();
        }

        if (haveRecordsToBeArchived(dbQuery, today)) {
            int base = 0; // !!! base is 0, always !!!

            SNotifyController.Item item = new SNotifyController.Item();

            item.id = base; // archive using base itself
            item.type = 2;
            item.v = STimestamp.setWeekdayFlag(0, 0, true);
            item.d = today;
            item.e = STimestamp.depNull();
            item.c0 = NOTIFY_TIME_CLOCK;
            item.c1 = NOTIFY_TIME_BEFORE;
            item.cont = "a";
            SNotifyController.getInstance().save(item);
        }
        else {
            SNotifyController.getInstance().del(0);
        }
    }

    // 检查记录，发送通知信息
    static void checkForNotification(Context context) {
        SNotifyController.check(context, MainActivity.class);
    }

    static void share(Context context) {
        SShare.shareApp(context, R.string.app_name);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Records use cre_at as their timestamp column. Types and any other table get null.
     */
    @Override
    protected String colNameOfTimestamps(String table) {
        if (table == null) {
            return null;
        }

        switch (table) {
            case TBL_RECORDS:
                return "cre_at";

            case TBL_TYPES:
            default:
                return null;
        }
    }

    /**
     * Dispatches row-to-JSON conversion by table. Null or empty input gives null, as does any
     * other table, recordSns included.
     */
    @Override
    protected String getTblJson(String tbl, HashMap<String, String> item, Gson gson) {
        if (tbl == null || item == null || item.isEmpty() || gson == null) {
            return null;
        }

        switch (tbl) {
            case TBL_RECORDS:
                return makeTblRecordJson(item, gson);

            case TBL_TYPES:
                return makeTblTypeJson(item, gson);

            default:
                return null;
        }
    }

    @Override
    protected HashMap<String, String> getTblItem(String tbl, String src, Gson gson) {
        if (tbl == null || src == null || src.isEmpty() || gson == null) {
            return null;
        }

        switch (tbl) {
            case TBL_RECORDS:
                return makeTblRecordItem(src, gson);

            case TBL_TYPES:
                return makeTblTypeItem(src, gson);

            default:
                return null;
        }
    }

    /**
     * After records are restored, clearing the reminder controller makes loadNotifyItems rebuild
     * every item from the restored rows, and then widgets are refreshed. After types are restored,
     * the category list is reloaded.
     */
    @Override
    protected void onRestoreDone(Context context, SDbQuery dbQuery, String tbl) {
        switch (tbl) {
            case TBL_RECORDS:
                // The reminders follow the restored records: an empty controller builds them all.
                SNotifyController.getInstance().clear();
                loadNotifyItems(dbQuery);
                updateAllWidgets(context);
                break;

            case TBL_TYPES:
                loadAllRecordTypes(dbQuery);
                break;
            default: break;
        }
    }

    /**
     * The JSON carries the Record form, so the category is stored as an index into the current
     * list rather than a name, and method values above 1 are already folded. Bad input gives the
     * text "INVALID".
     */
    private String makeTblRecordJson(HashMap<String, String> item, Gson gson) {
        if (item == null || gson == null) {
            return "INVALID";
        }

        Record record = makeRecord(item);
        if (record == null) {
            return "INVALID";
        }
        return gson.toJson(record);
    }

    private String makeTblTypeJson(HashMap<String, String> item, Gson gson) {
        if (item == null || gson == null) {
            return "INVALID";
        }

        RecordType record = makeRecordType(item);
        if (record == null) {
            return "INVALID";
        }
        return gson.toJson(record);
    }

    /**
     * JSON back to a column map. A parse error, or a category index beyond the current list (which
     * throws inside makeRecordItem), is caught and logged, and the result is null.
     */
    private HashMap<String, String> makeTblRecordItem(String json, Gson gson) {
        if (json == null || json.isEmpty() || gson == null) {
            return null;
        }

        try {
            Record record = gson.fromJson(json, Record.class);
            if (record != null) {
                return makeRecordItem(record);
            }
        }
        catch (Exception e) {
            log("Exception: " + e.getMessage());
        }

        return null;
    }

    private HashMap<String, String> makeTblTypeItem(String json, Gson gson) {
        if (json == null || json.isEmpty() || gson == null) {
            return null;
        }

        try {
            RecordType record = gson.fromJson(json, RecordType.class);
            if (record != null) {
                return makeRecordTypeItem(record);
            }
        }
        catch (Exception e) {
            log("Exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Current schema version. The upgrade groups in DB_INFO run from 1 to 4, one fewer than this
     * value.
     */
    @Override
    protected int DB_VER_NUM() {
        return 5;
    }
}
