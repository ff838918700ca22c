/*
 * Checks pinning, archiving and unarchiving, deleting from the archive, the archived list, the
 * type filter bubble, the sort setting and the day roll-over of repeating records, each on a fresh
 * app. Most tests seed records straight through DataController with add, then start the app so the
 * main list loads them. Results are read either from the titles on screen or from a fresh records
 * query. Titles are single letters, so a list's order can be compared as one short string such as
 * "BA".
 */
package com.pridator.countdays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.velsadex.slib.calendar.STimestamp;

import org.junit.Test;

import java.time.LocalDate;
import java.util.*;

/** Pin, archive, delete, the archived list, the type filter, the sort order, the roll-over. */
public class ListJobsTest extends AppTestBase {
    /**
     * Counter behind createdAt: each add bumps it, so within a test records get rising createdAt
     * values in the order they were added. It is static and never reset, so only the relative
     * order matters.
     */
    private static long sCreated;

    private static DataController dc() {
        return DataController.major(app());
    }

    private static int today() {
        return STimestamp.getDepoch();
    }

    /**
     * Repeat 0 is none, 1 monthly, 2 yearly, as the roll-over test's month and year steps show.
     */
    private static Record add(String title, int depoch, int repeat, int type, boolean archived) {
        return addRecord(title, depoch, r -> {
            r.repeat = repeat;
            r.type = type;
            r.archived = archived;
            r.createdAt = ++sCreated;
        });
    }

    private static List<Record> records(boolean archived) {
        List<Record> out = new ArrayList<>();
        // The query answers through the callback; settle runs the queued database work so out is
        // filled before it is returned.
        dc().queryRecords(0, archived, 0, 0, out::addAll);
        settle();
        return out;
    }

    private static String titles(boolean archived) {
        String s = "";
        // Joins the single-letter titles in query order, so "DBCA" reads as the list top down.
        for (Record r : records(archived)) s += r.title;
        return s;
    }

    /** Item i of a list on screen, or null. */
    private static View at(Activity a, int list, int i) {
        // Gives the main looper 100 ms of fake time so posted list updates have run before
        // children are read.
        idle(100);
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    /** The titles on the main list's cards, top down. */
    private static String shown(Activity main) {
        String s = "";
        View v;
        idle(100);
        // Stops at the first null child. Children without a title view are skipped.
        for (int i = 0; (v = card(main, i)) != null; i++) {
            if (v.findViewById(R.id.item_tv_title) != null) s += text(v, R.id.item_tv_title);
        }
        return s;
    }

    /** Rows: title, day digit (5 is today), type digit, "a" if archived. */
    private MainActivity startWith(String... rows) {
        // "A60" gives title A, date today + ('6' - '5') = today + 1, type 0, not archived. "Z40a"
        // gives Z, today - 1, type 0, archived. Any fourth character marks the row archived.
        for (String r : rows) add(r.substring(0, 1), today() + r.charAt(1) - '5', 0, r.charAt(2) - '0', r.length() > 3);
        return startApp();
    }

    private ViewActivity open(MainActivity main, String title) {
        // Works because titles are one letter: with "AB" on screen, "B" is at index 1, which is
        // also its card.
        card(main, shown(main).indexOf(title)).performClick();
        return follow(main, ViewActivity.class);
    }

    /** Taps a page button and checks its tip; when the tip ends the page closes with 1. */
    private void tapWithTip(ViewActivity view, int button, int tip) {
        click(view, button);
        assertEquals(view.getString(tip), text(view, R.id.ttv_view_tip));
        assertEquals(View.VISIBLE, vis(view, R.id.ttv_view_tip));
        // Two seconds of fake time let the tip run out, after which the page must be finishing.
        idle(2000);
        assertTrue(view.isFinishing());
        assertEquals(1, shadowOf(view).getResultCode());
        back(view);
    }

    @Test
    public void pin() {
        MainActivity main = startWith("A60", "B70");
        // B (today + 2) starts below A (today + 1); pinning moves it up and shows its pin icon.
        tapWithTip(open(main, "B"), R.id.sib_view_left, R.string.pinned_to_top);
        assertEquals("BA", shown(main));
        assertEquals(View.VISIBLE, vis(card(main, 0), R.id.item_iv_top));
        tapWithTip(open(main, "B"), R.id.sib_view_left, R.string.unpinned_from_top);
        assertEquals("AB", shown(main));
    }

    @Test
    public void archiveAndUnarchive() {
        // Monthly and dated today, so archiving it leaves a live M as well as an archived one.
        // Unarchiving then gives two live M records, hence "MM".
        add("M", today(), 1, 0, false);
        MainActivity main = startApp();
        ViewActivity view = open(main, "M");
        tapWithTip(view, R.id.sib_view_middle, R.string.archived_note);
        // The page left open after archiving hides its left (pin) button.
        assertEquals(View.INVISIBLE, vis(view, R.id.sib_view_left));
        // Switches the main list to archived records before the page is opened again.
        click(main, R.id.sib_main_archive);
        view = open(main, "M");
        assertEquals(View.INVISIBLE, vis(view, R.id.sib_view_edit));
        assertEquals(View.GONE, vis(view, R.id.lay_view_countdays));
        tapWithTip(view, R.id.sib_view_middle, R.string.unarchived_note);
        assertEquals("MM", titles(false));
    }

    @Test
    public void deleteArchived() {
        MainActivity main = startWith("D20a");
        click(main, R.id.sib_main_archive);
        ViewActivity view = open(main, "D");
        // On an archived record's page the left button asks to delete, and the dialog's first
        // button confirms. The page then closes with result 6 and the archive is empty.
        click(view, R.id.sib_view_left);
        assertEquals(view.getString(R.string.del_confirm_question), text(view, com.velsadex.slib.R.id.slib_pw_tv_msg));
        click(view, com.velsadex.slib.R.id.slib_pw_btn1);
        assertTrue(view.isFinishing());
        assertEquals(6, shadowOf(view).getResultCode());
        assertEquals("", titles(true));
    }

    @Test
    public void archivedList() {
        MainActivity main = startWith("L60", "Z40a");
        click(main, R.id.sib_main_archive);
        assertEquals(main.getString(R.string.archived_note), text(main, R.id.tv_main_title));
        assertEquals(View.GONE, vis(main, R.id.sib_main_add));
        assertEquals("Z", shown(main));
        // The back key on the archived list returns to the live list instead of leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals("L", shown(main));
        assertEquals(View.VISIBLE, vis(main, R.id.sib_main_add));
    }

    @Test
    public void typeFilter() {
        MainActivity main = startWith("A61", "B72");
        RecordTypesBubble bubble = main.findViewById(R.id.tpb_main_type_sel);
        // Tapping the title opens the type bubble; row 0 is "all" with an icon. Picking the third
        // row closes the bubble and leaves only B.
        click(main, R.id.tv_main_title);
        assertEquals(main.getString(R.string.all), text(at(main, R.id.tpb_slv_list, 0), R.id.item_tv_name));
        assertNotNull(((ImageView) at(main, R.id.tpb_slv_list, 0).findViewById(R.id.item_iv_icon)).getDrawable());
        at(main, R.id.tpb_slv_list, 2).performClick();
        settle();
        assertFalse(bubble.isShowing());
        assertEquals("B", shown(main));
        click(main, R.id.tv_main_title);
        assertTrue(bubble.isShowing());
        // A tap on the header closes the open bubble.
        click(main, R.id.lay_main_header);
        assertFalse(bubble.isShowing());
    }

    @Test
    public void sortOrder() {
        // By default B (today + 1) is above A (today + 2). Sort method 1 orders by title
        // ascending, so after returning, main shows "AB".
        MainActivity main = startWith("B60", "A70");
        SettingsActivity set = settings(main);
        click(set, R.id.lay_set_sort_mode);
        click(((DialogFragment) set.getFragmentManager().findFragmentByTag("SortTypeDialog")).getDialog(), R.id.sts_dlg_tv_1);
        assertEquals(1, Configs.getSortMethod());
        assertEquals(set.getString(R.string.sort_by_title_asc), text(set, R.id.tv_set_sort_mode_cont));
        click(set, R.id.sib_set_back);
        back(set);
        assertEquals("AB", shown(main));
    }

    @Test
    public void newDayRollsOver() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // GMT-12 to GMT+14 moves the local date forward a day or more without waiting, so the
            // record dated "today" becomes past.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"));
            int day = today();
            add("Y", day, 2, 0, false);
            startApp();
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
            app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
            settle();
            // The yearly record rolled one year on in the live list, and an archived copy keeps
            // the old date.
            assertEquals(STimestamp.addDepochYearMonths(day, 1, 0), records(false).get(0).depoch);
            assertEquals(day, records(true).get(0).depoch);
        } finally {
            // The default zone is JVM-wide; other tests would see the shifted one otherwise.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sortMethodsOrderAfterTheOnePinned() {
        startWith("C70", "A80", "B60", "Z30a", "Y40a", "D90");
        // Each pass queries afresh, so the second bringToTop acts on the list as the first one
        // reordered it. Every expected string below starts with D.
        for (int i = 2; i < 4; i++) dc().bringToTop(records(false).get(i), true, null);
        // After D the order matches the data: method 0 by date (B +1, C +2, A +3), 1 and 2 by
        // title up and down, 3 and 4 by createdAt up and down (C, A, B were added in that order).
        // The archived list is "YZ" under every method.
        String[] expected = {"DBCA", "DABC", "DCBA", "DCAB", "DBAC"};
        for (int m = 0; m < expected.length; m++) {
            Configs.setSortMethod(m);
            assertEquals(expected[m], titles(false));
            assertEquals("YZ", titles(true));
        }
    }

    @Test
    public void doArchiveRollsRepeatsOverOrArchives() {
        startApp();
        // m is the 28th of this month and y is Feb 28 of this year, the dates M and Y settle on
        // after clamping.
        LocalDate now = LocalDate.ofEpochDay(today()), m = now.withDayOfMonth(28), y = now.withDayOfYear(59);
        Record[] rs = {add("M", (int) LocalDate.of(2023, 1, 31).toEpochDay(), 1, 0, false),
                add("Y", (int) LocalDate.of(2020, 2, 29).toEpochDay(), 2, 0, false),
                add("P", today() - 1, 0, 0, false), add("F", today() + 1, 1, 0, false)};
        for (Record r : rs) dc().toggleArchive(r, null);
        settle();
        // Jan 31 2023 + 1 month is Feb 28, then the 28th stays; Feb 29 + 1 year is Feb 28 (day 59).
        for (Record r : records(false)) {
            LocalDate want = r.title.equals("M") ? m : y;
            // If this period's date is still ahead, that is the rolled date; otherwise it is one
            // period later. For example, with today the 28th, isAfter is false and M moves to the
            // 28th of next month.
            assertEquals(want.isAfter(now) ? want : want.plusMonths(r.repeat == 1 ? 1 : 12), LocalDate.ofEpochDay(r.depoch));
        }
        assertEquals("FPMY", titles(true));
        // Only M and Y stay live. The one-off P and the not-yet-due monthly F move wholly to the
        // archive.
        assertEquals(2, records(false).size());
    }
}
