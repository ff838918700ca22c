/*
 * Drives the settings screen, the lock screen and the backup dialog through the running app.
 * Covers password protection on and off with its widget row, the count-from-one switch and the
 * settings-update broadcast, the info rows, unlocking, and a backup followed by a refused and an
 * accepted restore. rows reads the types and records tables straight from the database file so
 * that states can be compared as text.
 */
package com.pridator.countdays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.*;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.*;
import android.widget.*;

import com.velsadex.slib.activity.*;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.platform.SFaq;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileWriter;
import java.util.*;

public class SettingsTest extends AppTestBase {
    private static void enter(Activity a, String pwd) {
        ((EditText) a.findViewById(R.id.slib_pps_et_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.slib_pps_et_confirm)).setText(pwd);
        click(a, R.id.slib_pw_btn1);
        // A second of fake time lets whatever the confirm posts with a delay run.
        idle(1000);
    }

    /** Whether the label shows its red dot after the text. */
    private static boolean dot(Activity a, int id) {
        // Index 2 of the relative compound drawables is the end one (start, top, end, bottom).
        return ((TextView) a.findViewById(id)).getCompoundDrawablesRelative()[2] != null;
    }

    private static void addRecord(String title, int type) {
        // Method 1, five days ago, so counting from one shows 6 on its card.
        addRecord(title, STimestamp.getDepoch() - 5, r -> {
            r.method = 1;
            r.type = type;
        });
    }

    @Test
    public void passwordAndProtectWidgetsRows() {
        SettingsActivity s = settings(startApp());
        click(s, R.id.pps_set_password_protection);
        enter(s, "1234");
        assertTrue(Configs.needPasswordProtection());
        assertEquals(VISIBLE, vis(s, R.id.lay_set_protect_widgets));
        // Protecting widgets starts on after a password is set, and this tap turns it off.
        click(s, R.id.sis_set_protect_widgets);
        assertFalse(Configs.needProtectWidgets());

        click(s, R.id.pps_set_password_protection);
        // The back key during the removal prompt is consumed, returning true. The prompt is then
        // opened again and the same password turns protection off.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(1000);
        click(s, R.id.pps_set_password_protection);
        enter(s, "1234");
        assertFalse(Configs.needPasswordProtection());
        assertEquals(GONE, vis(s, R.id.lay_set_protect_widgets));
    }

    @Test
    public void countFromOneRowAndUpdateBroadcast() {
        MainActivity main = startApp();
        addRecord("Met", 1);
        SettingsActivity s = settings(main);
        click(s, R.id.sis_set_from_one);
        assertTrue(Configs.isCountFromOne());
        assertEquals("Count from day 1", text(s, R.id.tv_set_from_one));
        ImageView iv = s.findViewById(R.id.iv_set_from_one);
        assertEquals(R.drawable.img_set_from_one, shadowOf(iv.getDrawable()).getCreatedFromResId());
        // Changed behind the screen's back; only the update broadcast refreshes the label to "day
        // 0".
        Configs.setCountFromOne(false);
        s.sendBroadcast(new Intent(SettingsActivity.ACTION_UPDATE_SETTINGS).setPackage(s.getPackageName()));
        settle();
        assertEquals("Count from day 0", text(s, R.id.tv_set_from_one));
        // Back on before returning, so Met (5 days ago) shows 6.
        click(s, R.id.sis_set_from_one);
        click(s, R.id.sib_set_back);
        back(s);
        assertEquals("6", text(card(main, 0), R.id.item_tv_days3));
    }

    @Test
    public void infoRows() {
        SettingsActivity s = settings(startApp());
        click(s, R.id.lay_set_faq);
        assertTrue(((ViewGroup) follow(s, SFaq.class).findViewById(R.id.slib_faq_lay_items)).getChildCount() > 1);
        click(s, R.id.lay_set_authors_works);
        back(follow(s, SAuthorsWorksActivity.class));
        assertFalse(dot(s, R.id.rdtv_set_faq));
        click(s, R.id.lay_set_terms_of_use);
        follow(s, STermsOfUseActivity.class);
        click(s, R.id.lay_set_share);
        // Share goes through a chooser, whose EXTRA_INTENT holds the real share intent.
        Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Count Days", share.getStringExtra(Intent.EXTRA_SUBJECT));
        click(s, R.id.lay_set_score);
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());
        assertEquals("V1.8.68", text(s, R.id.tv_set_ver));
        assertEquals(GONE, vis(s, R.id.lay_set_icp));
        click(s, R.id.lay_set_widget);
        // The widget row opens an alert, dismissed so the question icon's own alert can be
        // checked.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(s, R.id.iv_set_widget_q);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void lockLiftsOnlyForRightPassword() {
        // Set before start, so the main screen opens behind the lock.
        Configs.setPassword("1234");
        MainActivity main = startApp();
        assertEquals(VISIBLE, vis(main, R.id.lay_main_password_protect));
        EditText et = main.findViewById(R.id.slib_pp_et_password);
        et.setText("9999");
        click(main, R.id.slib_pp_btn_ok);
        // A wrong password keeps the lock and shows the error.
        assertEquals(VISIBLE, vis(main, R.id.lay_main_password_protect));
        assertEquals(VISIBLE, vis(main, R.id.slib_pp_tv_error));
        et.setText("1234");
        click(main, R.id.slib_pp_btn_ok);
        assertEquals(GONE, vis(main, R.id.lay_main_password_protect));
        // Once unlocked, settings does not show its own lock either.
        assertEquals(GONE, vis(settings(main), R.id.lay_set_password_protect));
    }

    private static String rows() {
        // Flag 1 is SQLiteDatabase.OPEN_READONLY. Types come first, then records, each as "a/b".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("slf.coutdays").getPath(), null, 1);
        List<String> l = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name, imgid FROM types UNION ALL SELECT title, type FROM records", null);
        while (c.moveToNext()) l.add(c.getString(0) + "/" + c.getString(1));
        db.close();
        return l.toString();
    }

    @Test
    public void backupRowClearsRedDotsAndRestoreGivesBackRecordsAndTypes() throws Exception {
        MainActivity main = startApp();
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(VISIBLE, vis(main, R.id.lay_main_red_dot));
        DataController dc = DataController.major(main);
        RecordType trips = new RecordType("Trips", "Trips", 5);
        dc.addRecordType(trips, null);
        int today = STimestamp.getDepoch();
        addRecord("Trip", today + 7, r -> r.type = 5);
        String saved = rows();
        // The record's type column holds the type's name, "Trips", not 5.
        assertTrue(saved.endsWith("Trips/5, Trip/Trips]"));

        SettingsActivity s = settings(main);
        assertTrue(dot(s, R.id.rdtv_set_backup));
        click(s, R.id.lay_set_backup);
        // Opening backup clears its dot, while the FAQ dot stays.
        assertFalse(dot(s, R.id.rdtv_set_backup));
        assertTrue(dot(s, R.id.rdtv_set_faq));
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.slib_brt_btn_backup);
        // After the backup, type 5 becomes Zoo and Extra is added, so a good restore has something
        // to undo.
        dc.delRecordType(trips, null);
        dc.addRecordType(new RecordType("Zoo", "Zoo", 5), null);
        addRecord("Extra", today + 7, r -> r.type = 5);
        String before = rows();
        // A refused file (listed first) changes nothing: neither the tables nor the types.
        try (FileWriter w = new FileWriter(new File(SBackupRestoreTask.getBackupDir(s), "bad.json"))) {
            w.write("{\"types\":[{\"rawName\":\"Zoo2\"}],\"records\":\"oops\"}");
        }
        click(s, R.id.lay_set_backup);
        d = ShadowDialog.getLatestDialog();
        ViewGroup files = d.findViewById(R.id.slib_brt_lay_files);
        // Child 0 is the bad file: the restore fails, and both the tables and type 5 keep their
        // current state.
        files.getChildAt(0).performClick();
        settle();
        assertEquals(s.getString(R.string.slib_brt_failed), text(d, R.id.slib_brt_tv_info));
        assertEquals(before, rows());
        assertEquals("Zoo", dc.getRecordType(5).rawName);

        // Child 1 is the real backup; it brings back the saved rows and type 5 as Trips.
        files.getChildAt(1).performClick();
        settle();
        assertEquals(saved, rows());
        assertEquals("Trips", dc.getRecordType(5).rawName);
        click(s, R.id.sib_set_back);
        back(s);
        // Visiting backup also clears the main screen's red dot.
        assertEquals(INVISIBLE, vis(main, R.id.lay_main_red_dot));
        assertEquals("Trip", text(card(main, 0), R.id.item_tv_title));
        // The reminders follow the restored records.
        tick(today, 9 * 60);
        assertEquals(Arrays.asList(days("Trip", R.string.notify_content, 7)), shown());
    }
}
