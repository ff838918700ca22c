/*
 * Tests the home-screen widgets on Robolectric's ShadowAppWidgetManager: the list widget from
 * SWidgetProvider, the standard widget, and the bar, block and picture widgets. Widgets are
 * created with put or pinned from the record view, tied to a record with SWidgets.bind or the
 * tap-and-confirm path, and redrawn by update, notifyUpdate, refresh or
 * DataController.updateAllWidgets. Each widget's view is turned by texts into visible TextView
 * texts joined by "|". That string is matched against regexes built from row, UPDATED and EMPTY.
 * Records must enter through add, since mAdded counts them to supply their ids.
 */
package com.pridator.countdays;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.android.SWidgetProvider;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class WidgetTest extends AppTestBase {
    /**
     * Read once when the class loads. Every expected date and depoch in these tests is an offset
     * from this value.
     */
    private static final int TODAY = STimestamp.getDepoch();
    /**
     * JUnit builds a new instance for each test, so the count starts at 0 in every test.
     */
    private int mAdded;

    private static ShadowAppWidgetManager awm() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    private static int put(Class<? extends AppWidgetProvider> cls, int layout) {
        int id = awm().createWidget(cls, layout);
        // settle() lets the new widget's first drawing finish before callers read its view.
        settle();
        return id;
    }

    /** The system's update, delivered to the widget's provider. */
    private static void update(int id) {
        // Calls the provider's onReceive directly with an update broadcast for this one id.
        awm().getAppWidgetProviderFor(id).onReceive(app(), new Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[]{id}));
        settle();
    }

    /** Visible texts, each followed by "|". */
    private static String texts(View v) {
        // A hidden view adds nothing, and neither does anything inside it.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        // The ViewGroup check in the loop means other non-text views add nothing. For example,
        // visible texts "A" and "1" give "A|1|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static void assertShows(String regex, int id) {
        String s = texts(awm().getViewFor(id));
        // The actual string is the failure message, so a mismatch shows what the widget showed.
        assertTrue(s, s.matches(regex));
    }

    /** title, date and weekday, days, unit */
    private static String row(String title, int days) {
        // The date part is LocalDate.ofEpochDay(TODAY + days) in ISO form, followed by a weekday
        // matched by [^|]+. row("A", 1) matches "A|<date> <weekday>|1|days|".
        return title + "\\|" + LocalDate.ofEpochDay(TODAY + days) + " [^|]+\\|" + days + "\\|days\\|";
    }

    private static final String UPDATED = "Updated at [^|]+\\|";
    private static final String EMPTY = "No record to show\\|";

    /** Adds a record through main's + and the editor; returns its id. */
    private int add(MainActivity main, String title, int days) {
        save(editor(main, title, TODAY + days));
        return ++mAdded; // a fresh database numbers records from 1
    }

    @Test
    public void listWidgetShowsFirstThreeLiveRecordsAndRefreshes() {
        MainActivity main = startApp();
        int w = put(SWidgetProvider.class, R.layout.widget_layout_standard);
        // With no records the list widget shows only its updated line and the empty text.
        assertShows(UPDATED + EMPTY, w);
        add(main, "D", 4);
        add(main, "B", 2);
        add(main, "A", 1);
        add(main, "C", 3);
        // Four records exist, but the widget lists three, in order of days. D, at 4 days, is left
        // out.
        assertShows(UPDATED + row("A", 1) + row("B", 2) + row("C", 3), w);
        Configs.setSortMethod(2); // title, descending: the settings page redraws no widget
        // The refresh button redraws using the new sort: titles descending, D, C, B.
        click(awm().getViewFor(w), R.id.wdg_std_iv_refresh);
        assertShows(UPDATED + row("D", 4) + row("C", 3) + row("B", 2), w);
    }

    @Test
    public void standardWidgetShowsTopRecordAndOpensApp() {
        MainActivity main = startApp();
        int w = put(StandardWidgetProvider.class, R.layout.widget_standard);
        assertShows(EMPTY, w);
        add(main, "Exam", 5);
        // Adding a record does not change this widget by itself. It shows the record only after
        // the explicit update.
        update(w);
        assertShows("Exam\\|5\\|days\\|", w);
        awm().getViewFor(w).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Bar, block and picture widgets share this path. */
    @Test
    public void pickerPinsEachKindBoundToRecordUntilArchived() {
        MainActivity main = startApp();
        ViewActivity.startActivityForResult(main, add(main, "Trip", 6));
        ViewActivity view = follow(main, ViewActivity.class);
        // Pin requests are not yet marked as supported, so choosing a kind only opens the "Add a
        // widget" dialog.
        pick(view, 0);
        assertEquals("Add a widget", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        awm().setRequestPinAppWidgetSupported(true);
        for (int w = 1; w <= 3; w++) { // the pinned bar, block and picture widgets get ids 1 to 3
            pick(view, w - 1);
            assertShows(row("Trip", 6), w);
        }
        // The picture widget, id 3, also sets a background drawable.
        assertNotNull(((ImageView) awm().getViewFor(3).findViewById(R.id.wdg_pic_iv_bg)).getDrawable());
        click(view, R.id.sib_view_middle);
        // After the middle button on the view page, all three pinned widgets show the empty text.
        for (int w = 1; w <= 3; w++) assertShows(EMPTY, w);
    }

    private static void pick(ViewActivity view, int kind) {
        click(view, R.id.sib_view_widget);
        ((ViewGroup) view(ShadowDialog.getLatestDialog(), R.id.wpd_lay_list)).getChildAt(kind).performClick();
        settle();
    }

    @Test
    public void tappingUnboundWidgetBindsRecordThroughTheApp() {
        MainActivity main = startApp();
        add(main, "Trip", 6);
        int w = put(ItemBlkWidgetProvider.class, R.layout.widget_layout_item_blk);
        assertShows(EMPTY, w);
        tap(main, w);
        // Confirming the bind dialog ties the widget to the only record, Trip.
        click(ShadowDialog.getLatestDialog(), R.id.wbd_btn_ok);
        assertShows(row("Trip", 6), w);
        tap(main, w);
        // Once the widget is bound, a tap opens that record's ViewActivity.
        follow(main, ViewActivity.class);
    }

    /** The tap's intent reaches the running (singleTask) main screen. */
    private static void tap(MainActivity main, int id) {
        awm().getViewFor(id).findViewById(R.id.wdg_blk_lay_body).performClick();
        Instrumentation in = getInstrumentation();
        // The activity is paused before onNewIntent and resumed after it, the same order the
        // framework uses for an activity that is already running.
        in.callActivityOnPause(main);
        in.callActivityOnNewIntent(main, shadowOf(app()).getNextStartedActivity());
        in.callActivityOnResume(main);
        settle();
    }

    @Test
    public void notifyUpdateWithRecordIdRedrawsOnlyThatRecordsWidgetsOfThatKind() {
        MainActivity main = startApp();
        int a = add(main, "A", 1);
        int b = add(main, "B", 2);
        int[] bars = awm().createWidgets(ItemBarWidgetProvider.class, R.layout.widget_layout_item_bar, 2);
        int blk = put(ItemBlkWidgetProvider.class, R.layout.widget_layout_item_blk);
        // In this test kind 1 goes with the bar widgets and kind 2 with the block widget.
        SWidgets.bind(app(), 1, bars[0], a);
        SWidgets.bind(app(), 1, bars[1], b);
        SWidgets.bind(app(), 2, blk, a);
        DataController dc = DataController.major(main);
        // Both titles get "2" appended, but no widget is redrawn yet, so the asserts below show
        // which calls redraw what.
        for (int id : new int[]{a, b}) dc.queryRecord(id, r -> { r.title += "2"; dc.editRecord(r, null); });
        settle();
        // With record id a, only the bar widget bound to a redraws. bars[1] still shows B.
        SWidgets.notifyUpdate(app(), 1, a);
        settle();
        assertShows(row("A2", 1), bars[0]);
        assertShows(row("B", 2), bars[1]);
        // Record id 0 redraws every kind 1 widget. The kind 2 block still shows the old title A.
        SWidgets.notifyUpdate(app(), 1, 0);
        settle();
        assertShows(row("B2", 2), bars[1]);
        assertShows(row("A", 1), blk);
    }

    @Test
    public void protectionWinsOverRecordsOnEveryWidget() {
        MainActivity main = startApp();
        int a = add(main, "A", 1);
        int list = put(SWidgetProvider.class, R.layout.widget_layout_standard);
        int bar = put(ItemBarWidgetProvider.class, R.layout.widget_layout_item_bar);
        int std = put(StandardWidgetProvider.class, R.layout.widget_standard);
        SWidgets.bind(app(), 1, bar, a);
        SConfigsBase.setPassword("1234");
        Configs.setProtectWidgets(true);
        // This redraws the list and bar widgets. The standard widget changes only after
        // update(std).
        DataController.updateAllWidgets(main);
        update(std);
        assertShows(UPDATED + "Password protected\\|", list);
        assertShows("Password protected\\|", bar);
        // The standard widget's text has a real line break, which the regex matches literally.
        assertShows("Password \nprotected\\|", std);
    }
}
