package com.pridator.countdays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.account.SLogin;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.platform.SDCBase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Starts the app as Android does and lets its background work finish; each test gets a fresh app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private final Map<Activity, Object[]> mStartedBy = new HashMap<>();

    protected static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The process-wide statics would otherwise keep the previous test's app, database, lock session, user and clock. */
    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {DataController.class, Params.class, SBackupRestoreTask.class})
            setStatic(c, "sInstance", null);
        setStatic(SActivityBase.class, "sUnlocked", false);
        setStatic(SActivityBase.class, "sStartedCount", 0);
        setStatic(SLogin.class, "sUser", null);
        setStatic(SNotifyController.class, "sClock", Clock.systemDefaultZone());
    }

    /** Runs the queued database work and the main looper until both are quiet. */
    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            SDCBase.waitForQueries();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The launcher activity, then the main screen it starts. */
    protected MainActivity startApp() {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return follow(launcher, MainActivity.class);
    }

    /** Runs the main looper for ms milliseconds of fake time. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A view found in an Activity, a Dialog or a View. */
    protected static <V extends View> V view(Object in, int id) {
        return in instanceof View ? ((View) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
    }

    protected static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    protected static int vis(Object in, int id) {
        return view(in, id).getVisibility();
    }

    protected static void click(Object in, int id) {
        view(in, id).performClick();
        settle();
    }

    /** Saves a record through DataController; more (may be null) sets its other fields first. */
    protected static Record addRecord(String title, int depoch, Consumer<Record> more) {
        DataController dc = DataController.major(app());
        dc.prepareData(app(), null);
        Record r = new Record();
        r.title = title;
        r.depoch = depoch;
        if (more != null) more.accept(r);
        dc.addRecord(r, null);
        settle();
        return r;
    }

    /** The editor opened by main's +, given a title and a date. */
    protected EditActivity editor(MainActivity main, String title, int depoch) {
        click(main, R.id.sib_main_add);
        EditActivity edit = follow(main, EditActivity.class);
        ((EditText) view(edit, R.id.et_edit_title)).setText(title);
        click(edit, R.id.lay_edit_date);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.ofEpochDay(depoch);
        dp.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return edit;
    }

    /** Card i of the main screen's list. */
    protected static View card(Activity main, int i) {
        return ((ViewGroup) view(main, R.id.slv_main_list)).getChildAt(i);
    }

    protected SettingsActivity settings(MainActivity main) {
        click(main, R.id.sib_main_setting);
        return follow(main, SettingsActivity.class);
    }

    /** Saves the editor's record and goes back to the editor's starter. */
    protected void save(EditActivity edit) {
        click(edit, R.id.tv_edit_save);
        back(edit);
    }

    /** Starts the activity that {@code from} asked for last, which must be of class cls. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        boolean forResult = shadowOf(from).peekNextStartedActivityForResult().requestCode >= 0;
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        mStartedBy.put(activity, new Object[] {from, forResult ? intent : null});
        settle();
        return activity;
    }

    /** Back from a finished activity, as on Android: its starter pauses, gets the result it asked for, resumes. */
    protected void back(Activity finished) {
        Object[] by = mStartedBy.get(finished);
        Activity starter = (Activity) by[0];
        new Instrumentation().callActivityOnPause(starter);
        if (by[1] != null) shadowOf(starter).receiveResult((Intent) by[1], shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        new Instrumentation().callActivityOnResume(starter);
        settle();
    }

    /** The main screen's minute alarm goes off at the minute of the day. */
    protected static void tick(int depoch, int minute) throws Exception {
        ZoneId z = ZoneId.systemDefault();
        setStatic(SNotifyController.class, "sClock", Clock.fixed(LocalDate.ofEpochDay(depoch).atTime(minute / 60, minute % 60).atZone(z).toInstant(), z));
        ShadowAlarmManager am = shadowOf(app().getSystemService(AlarmManager.class));
        am.fireAlarm(am.peekNextScheduledAlarm());
        settle();
    }

    /** "title|text" of each shown reminder, sorted; then the user clears them. */
    protected static List<String> shown() {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        List<String> r = new ArrayList<>();
        for (StatusBarNotification n : nm.getActiveNotifications())
            r.add(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                    + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        nm.cancelAll();
        r.sort(null);
        return r;
    }

    protected static String days(String title, int res, int x) {
        return title + "|" + app().getString(res).replace("X", "" + x);
    }
}
