/*
 * Keeps one shared instance that holds the data controller, the current host activity and the open
 * dialog, so setDc must be called before a backup or restore can do anything. Opening the dialog
 * inflates its view, wires the backup button and fills the file list from the backup dir. Backup
 * and restore hand a worker to the controller's query; the worker does the file and table work off
 * the main thread, and the callback on the main looper writes the result or a failure text into
 * the dialog's info line and, after a backup, reloads the file list.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SRedDotManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Backup and restore dialog. A backup writes every row of the data controller's tables, as its
 * getTblJson makes them, to a JSON file in the app's external files dir (backup/); the dialog lists
 * those files, and picking one replaces each table the file holds with its rows (getTblItem), table
 * by table in TABLE_NAMES order, calling onRestoreDone after each. The file is read whole first,
 * so one that can't be read changes neither the tables nor the controller.
 */
public class SBackupRestoreTask {
    private static final String TAG = "SBackupRestoreTask";
    private static final boolean DEBUG = false;
    private static final int RED_DOT_BACKUP = 0x30000;

    /**
     * Created on the first call to major and then shared by every caller.
     */
    private static SBackupRestoreTask sInstance;

    /**
     * When null, backup and restore return at once and leave the info line as it was.
     */
    private SDCBase mDc;
    private Activity mHost;
    private AlertDialog mDialog;

    public static SBackupRestoreTask major() {
        if (sInstance == null) {
            sInstance = new SBackupRestoreTask();
        }
        return sInstance;
    }

    public void setDc(SDCBase dc) {
        mDc = dc;
    }

    public void onCreate(Activity host) {
        mHost = host;
    }

    public void onDestroy(Activity host) {
        // Only the host that registered last clears the state, so a late onDestroy from an older
        // activity leaves the newer one's dialog open.
        if (mHost == host) {
            dismiss();
            mHost = null;
        }
    }

    /** Closes the dialog if it is open; true when it was. */
    public boolean onBackPressed() {
        if (mDialog != null && mDialog.isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /** Clears the backup red dot and opens the dialog. The flag is not used here. */
    public void openBackupDialog(Activity host, SRedDotManager rdm, boolean flag) {
        if (rdm != null) {
            rdm.clear(RED_DOT_BACKUP);
        }
        // Closes any earlier dialog first, so mDialog always refers to the one on screen.
        dismiss();
        mHost = host;
        View v = LayoutInflater.from(host).inflate(R.layout.slib_backup_dialog, null);
        v.findViewById(R.id.slib_brt_btn_backup).setOnClickListener(b -> backup(v));
        mDialog = new AlertDialog.Builder(host).setTitle(R.string.slib_backup_and_restore).setView(v)
                .setNegativeButton(R.string.slib_brt_close, null).create();
        mDialog.show();
        listFiles(v);
    }

    /** Where backups are written and listed from. */
    public static File getBackupDir(Context context) {
        File dir = context.getExternalFilesDir("backup");
        // getExternalFilesDir gives null when external storage is not available; the backups then
        // go under the internal files dir.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "backup");
        }
        // The result of mkdirs is ignored; if the dir is missing, listFiles returns null and the
        // list shows as empty.
        dir.mkdirs();
        return dir;
    }

    private void listFiles(View v) {
        LinearLayout lay = v.findViewById(R.id.slib_brt_lay_files);
        lay.removeAllViews();
        File[] files = getBackupDir(v.getContext()).listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            // The timestamp fields in backup names are zero-padded with the largest unit first, so
            // reverse name order puts the newest backup at the top.
            Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
            for (File f : files) {
                Button row = new Button(v.getContext());
                row.setAllCaps(false);
                row.setText(f.getName());
                row.setOnClickListener(b -> restore(v, f));
                lay.addView(row);
            }
        }
        // The empty text shows both when there are no files and when the dir could not be listed.
        v.findViewById(R.id.slib_brt_tv_empty).setVisibility(files == null || files.length == 0 ? View.VISIBLE : View.GONE);
    }

    private void backup(View v) {
        final SDCBase dc = mDc;
        if (dc == null) {
            return;
        }
        final Context ctx = v.getContext().getApplicationContext();
        setInfo(v, ctx.getString(R.string.slib_brt_working));
        dc.query(q -> {
            Gson gson = new Gson();
            JsonObject root = new JsonObject();
            // Written into the file, but restore never reads it.
            root.addProperty("version", dc.DB_VER_NUM());
            int count = 0;
            // A table is backed up when getTblJson makes JSON for a row (a one-key probe row tells,
            // so an empty table is saved too); rows it cannot map are left out.
            HashMap<String, String> probe = new HashMap<>();
            probe.put("id", "0");
            for (String t : dc.TABLE_NAMES()) {
                if (dc.getTblJson(t, probe, gson) == null) {
                    continue;
                }
                JsonArray rows = new JsonArray();
                for (HashMap<String, String> row : q.table(t).get()) {
                    String json = dc.getTblJson(t, row, gson);
                    // Rows mapped to null or to the "INVALID" marker are left out and not counted.
                    if (json != null && !"INVALID".equals(json)) {
                        rows.add(JsonParser.parseString(json));
                    }
                }
                root.add(t, rows);
                // Adds up the rows written across all tables, and this total goes into the done
                // message.
                count += rows.size();
            }
            String name = "backup-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".json";
            // A write error escapes the worker, so query reports status -1 and the failure text is
            // shown.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(getBackupDir(ctx), name)), StandardCharsets.UTF_8)) {
                gson.toJson(root, w);
            }
            log("backup " + name + ": " + count);
            return ctx.getString(R.string.slib_brt_backup_done, count, name);
        }, (status, result) -> {
            setInfo(v, status == 0 ? (String) result : ctx.getString(R.string.slib_brt_failed));
            // Reloads the list after failures too, so the view matches whatever is in the dir.
            listFiles(v);
        });
    }

    private void restore(View v, File file) {
        final SDCBase dc = mDc;
        if (dc == null) {
            return;
        }
        final Context ctx = v.getContext().getApplicationContext();
        setInfo(v, ctx.getString(R.string.slib_brt_working));
        dc.query(q -> {
            JsonObject root;
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // A parse error, or a root that is not an object, throws here before any table is
                // touched.
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
            // Insertion order follows TABLE_NAMES; tables the file does not name keep their rows,
            // and file keys that are not in TABLE_NAMES are ignored.
            LinkedHashMap<String, JsonArray> tables = new LinkedHashMap<>();
            for (String t : dc.TABLE_NAMES()) {
                if (root.has(t)) {
                    tables.put(t, root.getAsJsonArray(t));
                }
            }
            Gson gson = new Gson();
            int count = 0;
            for (Map.Entry<String, JsonArray> en : tables.entrySet()) {
                String t = en.getKey();
                // Deleting and inserting run in the query's single transaction, so an exception in
                // a later table also rolls back tables already replaced.
                q.table(t).delete();
                for (JsonElement e : en.getValue()) {
                    // Each element is turned back into JSON text for getTblItem; a null item or a
                    // null insert result skips that row without counting it.
                    HashMap<String, String> item = dc.getTblItem(t, e.toString(), gson);
                    if (item != null && q.table(t).insert(item) != null) {
                        count++;
                    }
                }
                // Runs once per restored table, even when the file held no rows for it.
                dc.onRestoreDone(ctx, q, t);
            }
            log("restore " + file + ": " + count);
            // The count covers the rows inserted across all tables.
            return ctx.getString(R.string.slib_brt_restore_done, count, file.getName());
        }, (status, result) -> setInfo(v, status == 0 ? (String) result : ctx.getString(R.string.slib_brt_failed)));
    }

    private static void setInfo(View v, String text) {
        ((TextView) v.findViewById(R.id.slib_brt_tv_info)).setText(text);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
