/*
 * Runs the app under Robolectric to check the ad paths, the account parameters and back handling.
 * The ad count is read from the SAdSdk instance that is current. It goes back to 0 when the app
 * starts again, so each phase asserts from a fresh count. Ad-dialog preferences set through
 * SConfigsBase choose between the dialog path and the bar path.
 */
package com.pridator.countdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.velsadex.slib.account.SAccountServer;
import com.velsadex.slib.ad.business.SAdSdk;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SAdNotifyBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


public class AdAndAccountTest extends AppTestBase {
    /**
     * The value the tests put in the SPECIAL_REQ extra.
     */
    private static final String CHNGVN = "CHNGVN";

    private static int adShownCount() {
        return SAdSdk.last().getShownCount();
    }

    /** A launch with the special request, which the launcher passes on to the main screen. */
    private MainActivity startWithSpecialReq() {
        // The launcher is set up with the extra, then followed to the MainActivity it starts.
        return follow(Robolectric.buildActivity(LaunchActivity.class,
                new Intent().putExtra("SPECIAL_REQ", CHNGVN)).setup().get(), MainActivity.class);
    }

    private static void pressBack(MainActivity main) {
        // A full press is sent, down then up, as from a real key.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void adIsShownAtOnceOnSpecialRequestElseThroughTheBarOrAfterTheDialogAsks() {
        startApp();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.slib_act_ad_title), shadowOf(dlg).getTitle().toString());
        assertEquals(0, adShownCount());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Taking the dialog's positive button shows exactly one ad once queued work has settled.
        assertEquals(1, adShownCount());

        SConfigsBase.setAdDlgDoNotAsk(true);
        // With the dialog turned off, the same start shows the bar instead and no ad until its
        // message is tapped.
        SAdNotifyBar bar = startApp().findViewById(R.id.anb_main_bar);
        assertTrue(bar.isShowing());
        assertEquals(0, adShownCount());
        bar.findViewById(R.id.slib_anb_tv_msg).performClick();
        assertEquals(1, adShownCount());
        assertFalse(bar.isShowing());

        bar = startWithSpecialReq().findViewById(R.id.anb_main_bar);
        assertEquals(1, adShownCount());
        assertFalse(bar.isShowing());
        // The special request shows the ad at once. No bar shows and no new dialog opens, so the
        // latest dialog is still the first one.
        assertEquals(dlg, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paramsArrivingAtSignInAndFromTheServerAreApplied() {
        SAccountServer.signIn(app(), "u", "{\"sortMethod\":2,\"isCountFromOne\":true}");
        MainActivity main = startApp();
        SettingsActivity settings = settings(main);
        assertEquals(SortType.getName(settings, 2), text(settings, R.id.tv_set_sort_mode_cont));
        assertTrue(Configs.isCountFromOne());

        // Parameters pushed while the app runs are applied without reopening settings.
        SAccountServer.push(app(), "{\"sortMethod\":3,\"isCountFromOne\":false}");
        settle();
        assertEquals(3, Configs.getSortMethod());
        assertFalse(Configs.isCountFromOne());

        // A change left inside the upload delay survives the next opening; a new sign-in brings its params.
        click(settings, R.id.lay_set_sort_mode);
        // Picks the first sort entry, index 0, in the sort dialog.
        click(((DialogFragment) settings.getFragmentManager().findFragmentByTag("SortTypeDialog")).getDialog(), R.id.sts_dlg_tv_0);
        click(settings, R.id.sib_set_back);
        back(settings);
        settings = settings(main);
        assertEquals(SortType.getName(settings, 0), text(settings, R.id.tv_set_sort_mode_cont));
        click(settings, R.id.sib_set_back);
        back(settings);
        SAccountServer.signIn(app(), "v", "{\"sortMethod\":4}");
        // A new sign-in replaces the change made on this device with the account's sortMethod of
        // 4.
        assertEquals(SortType.getName(main, 4), text(settings(main), R.id.tv_set_sort_mode_cont));
    }

    @Test
    public void pollingWaitsWhileTheScreenIsPausedAndStopsOnceShown() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("SPECIAL_REQ", CHNGVN));
        // The screen is paused before the 10 s wait, so the poll for the special request shows no
        // ad yet.
        c.create().start().resume().pause();
        idle(10_000);
        assertEquals(0, adShownCount());
        c.resume();
        idle(2000);
        assertEquals(1, adShownCount());
        // After the one ad has shown, a new pause and resume starts nothing more, and the count
        // stays at 1.
        c.pause().resume();
        idle(10_000);
        assertEquals(1, adShownCount());
    }

    @Test
    public void backDismissesTheBarBeforeLeaving() {
        SConfigsBase.setAdDlgDoNotAsk(true);
        MainActivity main = startApp();
        SAdNotifyBar bar = main.findViewById(R.id.anb_main_bar);
        // The first back only hides the bar: after the fade it is GONE and the activity keeps
        // running. The second back finishes it, and no ad is shown by either.
        pressBack(main);
        idle(1000);
        assertFalse(bar.isShowing());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        assertEquals(0, adShownCount());
    }
}
