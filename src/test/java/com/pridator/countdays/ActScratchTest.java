package com.pridator.countdays;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.*;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActScratchTest {
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    @Test
    public void lock() throws Exception {
        SConfigsBase.setPassword("1234");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        settle();
        View lay = a.findViewById(com.pridator.countdays.R.id.lay_set_password_protect);
        System.out.println("locked visible=" + (lay.getVisibility() == View.VISIBLE));
        EditText et = lay.findViewById(R.id.slib_pp_et_password);
        et.setText("0000");
        lay.findViewById(R.id.slib_pp_btn_ok).performClick();
        System.out.println("after wrong visible=" + (lay.getVisibility() == View.VISIBLE) + " err=" + lay.findViewById(R.id.slib_pp_tv_error).getVisibility());
        et.setText("1234");
        lay.findViewById(R.id.slib_pp_btn_ok).performClick();
        System.out.println("after right visible=" + (lay.getVisibility() == View.VISIBLE));
        c.pause().resume();
        System.out.println("after resume visible=" + (lay.getVisibility() == View.VISIBLE));
        c.pause().stop().start().resume();
        System.out.println("after stop/start visible=" + (lay.getVisibility() == View.VISIBLE));
        // authors works clears red dot
        a.findViewById(com.pridator.countdays.R.id.lay_set_backup).performClick();
        settle();
        SConfigsBase.setPassword("");
    }

    @Test
    public void mainAndResults() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        settle();
        System.out.println("isOnResumeFinished=" + getField(a, "isOnResumeFinished"));
        System.out.println("red dot=" + a.findViewById(com.pridator.countdays.R.id.lay_main_red_dot).getVisibility());
        // result callback
        final int[] got = {0};
        a.startActivityForResult(new Intent(a, STermsOfUseActivity.class), (rc, d) -> got[0] = rc);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        int req = shadowOf(a).getNextStartedActivityForResult() == null ? -1 : 0;
        System.out.println("started " + started.getComponent().getShortClassName());
        shadowOf(a).receiveResult(started, 7, null);
        System.out.println("callback got " + got[0]);
        a.startActivityForResult(new Intent(a, STermsOfUseActivity.class), null);
        Intent s2 = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(s2, 1, null);
        // time tick and date change
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        System.out.println("tick ok");
        // image picker
        SImagePickerActivity.startActivityForResult(a, 1, "[\"content://x/y\"]", (rc, d) -> System.out.println("picker rc=" + rc + " list=" + (d == null ? null : d.getStringArrayListExtra("EXTRA_RESULT_LIST"))));
        Intent pi = shadowOf(a).getNextStartedActivity();
        ActivityController<SImagePickerActivity> pc = Robolectric.buildActivity(SImagePickerActivity.class, pi).setup();
        Intent sys = shadowOf(pc.get()).getNextStartedActivity();
        System.out.println("system picker " + sys.getAction() + " " + sys.getType() + " initial=" + sys.getParcelableExtra(android.provider.DocumentsContract.EXTRA_INITIAL_URI));
        shadowOf(pc.get()).receiveResult(sys, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pick/1")));
        System.out.println("picker result " + shadowOf(pc.get()).getResultCode() + " " + shadowOf(pc.get()).getResultIntent().getStringArrayListExtra("EXTRA_RESULT_LIST") + " finishing=" + pc.get().isFinishing());
        shadowOf(a).receiveResult(pi, shadowOf(pc.get()).getResultCode(), shadowOf(pc.get()).getResultIntent());
        // sort dialog via SDialogBase
        SortTypeDialog.showDialog(a, 2, t -> System.out.println("sort sel " + t));
        settle();
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag("SortTypeDialog");
        System.out.println("dialog frag=" + f + " showing=" + (f != null && ((android.app.DialogFragment) f).getDialog().isShowing()));
        ((android.app.DialogFragment) f).getDialog().findViewById(com.pridator.countdays.R.id.sts_dlg_tv_0).performClick();
        // back key
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void textInput() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), STextInputActivity.class);
        it.putExtra("EXTRA_TITLE", "Type name").putExtra("EXTRA_TEXT", "abc").putExtra("EXTRA_HINT", "Type name").putExtra("EXTRA_MAX_LENGTH", 10);
        STextInputActivity t = Robolectric.buildActivity(STextInputActivity.class, it).setup().get();
        EditText et = t.findViewById(R.id.slib_ti_et_text);
        System.out.println("ti text=" + et.getText() + " count=" + ((TextView) t.findViewById(R.id.slib_ti_tv_count)).getText());
        et.setText("0123456789ABC");
        System.out.println("ti limited=" + et.getText());
        t.findViewById(R.id.slib_ti_btn_ok).performClick();
        System.out.println("ti result " + shadowOf(t).getResultCode() + " " + shadowOf(t).getResultIntent().getStringExtra("EXTRA_TEXT_INPUT_RESULT"));
    }

    @Test
    public void pagesAndShare() throws Exception {
        Activity w = Robolectric.buildActivity(SAuthorsWorksActivity.class).setup().get();
        System.out.println("works: " + ((TextView) w.findViewById(R.id.slib_page_tv_title)).getText());
        Activity tu = Robolectric.buildActivity(STermsOfUseActivity.class).setup().get();
        System.out.println("terms: " + ((TextView) tu.findViewById(R.id.slib_page_tv_title)).getText());
        Intent si = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("EXTRA_ID", 0);
        ShareActivity s0 = Robolectric.buildActivity(ShareActivity.class, si).setup().get();
        System.out.println("share id0 finishing=" + s0.isFinishing());
        Intent s1i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("EXTRA_ID", 5);
        ShareActivity s1 = Robolectric.buildActivity(ShareActivity.class, s1i).setup().get();
        settle();
        System.out.println("info=" + ((TextView) s1.findViewById(R.id.slib_share_tv_info)).getText());
        s1.findViewById(R.id.slib_share_btn_share).performClick();
        Intent ch = shadowOf(s1).getNextStartedActivity();
        Intent send = ch.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("share " + ch.getAction() + " " + send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        java.io.File f = new java.io.File(s1.getCacheDir(), "share/share.png");
        System.out.println("png " + f.length());
    }

    static Object getField(Object o, String n) throws Exception {
        java.lang.reflect.Field f = SActivityBase.class.getDeclaredField(n); f.setAccessible(true); return f.get(o);
    }
}
