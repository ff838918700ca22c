/*
 * Checks the first launch and the database upgrade. A first start shows the empty-list text and
 * five record types. A hand-made version 3 database file is then opened by the app. The test
 * asserts that it reaches version 5 with its rows kept, their times moved into new columns, and a
 * recordSns table added.
 */
package com.pridator.countdays;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensEmptyMainScreenWithInnerTypes() {
        MainActivity main = startApp();
        // No records exist yet, so the empty-list text is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_empty).getVisibility());
        assertEquals(5, DataController.major(main).getRecordTypes().size());
    }

    /** A version 3 database goes through upgrade steps 3 and 4; prepareData then fills the new time columns. */
    @Test
    public void olderDatabaseIsUpgradedKeepingRowsAndFixed() {
        // The file must have the name the app opens, slf.coutdays, so the app upgrades this file
        // instead of creating a new one.
        File file = app().getDatabasePath("slf.coutdays");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This is the version 3 layout, with created_at, updated_at and archived_at. The later
        // layout has cre_at, upd_at and arc_at.
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, usr_id int(11) NOT NULL DEFAULT 0, "
                + "title varchar(40) NOT NULL, depoch int(11) NOT NULL, time int(11) NOT NULL DEFAULT 0, at_top boolean NOT NULL, "
                + "archived boolean NOT NULL, auto_archived boolean, archived_at INTEGER NOT NULL DEFAULT 0, notified boolean NOT NULL, "
                + "notify_days INTEGER NOT NULL DEFAULT 0, method int(4) NOT NULL, pattern int(4) NULL DEFAULT 0, repeat int(4) NOT NULL, "
                + "something varchar(240) NOT NULL, image varchar(200) NOT NULL, imgid int(8) NOT NULL, icon int(8) NOT NULL, "
                + "type varchar(20) NOT NULL, count int(11) NOT NULL, flag varchar(3) NULL, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE types (name varchar(20) PRIMARY KEY NOT NULL, usr_id int(11) NOT NULL DEFAULT 0, imgid int(8) NOT NULL, "
                + "flag varchar(3) NULL, created_at INTEGER NOT NULL, updated_at INTEGER NULL DEFAULT 0)");
        db.execSQL("INSERT INTO types (name, imgid, created_at, updated_at) VALUES ('Trips', 0, 1600000000, 1600000001)");
        // created_at is written in milliseconds (1600000000000) but updated_at in seconds. image
        // holds the text 'null'.
        db.execSQL("INSERT INTO records (title, depoch, at_top, archived, archived_at, notified, method, repeat, something, image, "
                + "imgid, icon, type, count, created_at, updated_at) VALUES ('Old trip', 19000, 'false', 'false', 1650000000, 'false', 1, 0, '', 'null', "
                + "0, 0, 'Trips', 0, 1600000000000, 1600000002)");
        // Setting version 3 makes the app's open see an older version, so it runs its upgrade
        // steps.
        db.setVersion(3);
        db.close();

        MainActivity main = startApp();

        // The kept row fills the list, so the empty text is gone.
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_empty).getVisibility());
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(5, db.getVersion());
        // Naming widget and stopped_at makes this query throw unless the upgrade added those
        // columns.
        Cursor c = db.rawQuery("SELECT title, cre_at, upd_at, arc_at, image, widget, stopped_at FROM records", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Old trip", c.getString(0));
        // The millisecond created_at 1600000000000 becomes 1600000000 seconds. The value that was
        // already in seconds stays the same.
        assertEquals(1600000000L, c.getLong(1));
        assertEquals(1600000002L, c.getLong(2));
        assertEquals(1650000000L, c.getLong(3));
        // The text 'null' in image becomes an empty string.
        assertEquals("", c.getString(4));
        c = db.rawQuery("SELECT cre_at, upd_at FROM types WHERE name = 'Trips'", null);
        c.moveToFirst();
        assertEquals(1600000000L, c.getLong(0));
        assertEquals(1600000001L, c.getLong(1));
        // rawQuery throws if recordSns does not exist, so this line alone asserts that the table
        // was created.
        db.rawQuery("SELECT * FROM recordSns", null).close();
        db.close();
    }
}
