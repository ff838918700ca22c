/*
 * Adds records through the editor, then fires the main screen's minute alarm at chosen fake days
 * and minutes with tick and reads what was posted with shown. Because shown also clears the
 * notifications, each check sees only what that one tick posted. Covers the week-before and
 * same-day reminders, monthly and yearly items, the reminder for passed records waiting to be
 * archived, and the cases that post nothing.
 */
package com.pridator.countdays;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;

import com.velsadex.slib.calendar.STimestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Reminders: the items records get, and the check run by the main screen's minute alarm. */
public class ReminderTest extends AppTestBase {
    /**
     * Main screen from start, used by add to open the editor.
     */
    private MainActivity mMain;

    private void start() {
        mMain = startApp();
        // Granted after the app started, so its own permission request still happens, as the first
        // test checks.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Adds a record through the editor; repeat 1 monthly, 2 yearly. */
    private void add(String title, int depoch, int repeat) {
        EditActivity edit = editor(mMain, title, depoch);
        if (repeat > 0) {
            click(edit, R.id.lay_edit_repeat);
            click(ShadowDialog.getLatestDialog(), repeat == 1 ? R.id.srp_dlg_tv_1 : R.id.srp_dlg_tv_2);
        }
        save(edit);
    }

    @Test
    public void recordIn7DaysRemindsOnceAWeekBeforeAndOnTheDay() throws Exception {
        start();
        // Starting the app requests the notification permission and schedules NotifyJobService.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(mMain).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(NotifyJobService.class.getName(),
                app().getSystemService(JobScheduler.class).getPendingJob(30003).getService().getClassName());
        int today = STimestamp.getDepoch();
        add("Trip", today + 7, 0);
        tick(today, 9 * 60);
        assertEquals(asList(days("Trip", R.string.notify_content, 7)), shown());
        // A minute later the same day posts nothing again.
        tick(today, 9 * 60 + 1);
        assertEquals(asList(), shown());
        tick(today + 7, 9 * 60);
        assertEquals(asList(days("Trip", R.string.notify_content0, 0)), shown());
        tick(today + 7, 9 * 60 + 1);
        assertEquals(asList(), shown());
    }

    /** Monthly: the day, the day before and 7 days before, every month; yearly also 30 days before. */
    @Test
    public void monthlyAndYearlyRecordItems() throws Exception {
        start();
        // The first day of a month three months ahead. It is far enough out that 30 days before is
        // still in the future, and day 1 never clamps when months or years are added.
        int d = (int) LocalDate.ofEpochDay(STimestamp.getDepoch()).plusMonths(3).withDayOfMonth(1).toEpochDay();
        add("M", d, 1);
        add("Y", d, 2);
        // Thirty days before, only the yearly record reminds.
        tick(d - 30, 600);
        assertEquals(asList(days("Y", R.string.notify_content, 30)), shown());
        tick(STimestamp.addDepochYearMonths(d, 0, 1), 600);
        assertEquals(asList(days("M", R.string.notify_content0, 0)), shown());
        tick(STimestamp.addDepochYearMonths(d, 1, 0), 600);
        // One year on, both records are due on the same day.
        assertEquals(asList(days("M", R.string.notify_content0, 0), days("Y", R.string.notify_content0, 0)), shown());
    }

    /** Sundays while a passed record waits to be archived. */
    @Test
    public void archiveReminderComesAndGoesWithPassedRecords() throws Exception {
        start();
        int today = STimestamp.getDepoch();
        add("Old", today - 3, 0);
        // Adds floorMod(-w, 7) days, so weekday 3 gives +4 and weekday 0 gives 0: the next day
        // with weekday 0, today included.
        int sunday = today + Math.floorMod(-STimestamp.getWeekday(today), 7);
        tick(sunday, 600);
        // The archive reminder carries the app name as its title.
        assertEquals(asList(days(app().getString(R.string.app_name), R.string.notify_content_arch, 0)), shown());
        card(mMain, 0).performClick();
        // Archiving the passed record from its page ends the Sunday reminders.
        click(follow(mMain, ViewActivity.class), R.id.sib_view_middle);
        tick(sunday + 7, 600);
        assertEquals(asList(), shown());
    }

    @Test
    public void nothingPostedOutsideTheHoursOrWhileSwitchedOff() throws Exception {
        start();
        int today = STimestamp.getDepoch();
        add("Trip", today, 0);
        tick(today, 9 * 60 - 1);
        // 8:59 and 21:00 both post nothing, which one shown call checks.
        tick(today, 21 * 60);
        assertEquals(asList(), shown());
        SettingsActivity settings = settings(mMain);
        // Switching notifications off silences the 10:00 tick; switching them back on lets the
        // 10:01 tick post.
        click(settings, R.id.sis_set_notify);
        tick(today, 600);
        assertEquals(asList(), shown());
        click(settings, R.id.sis_set_notify);
        tick(today, 601);
        assertEquals(asList(days("Trip", R.string.notify_content0, 0)), shown());
    }
}
