package com.pridator.countdays;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppScratchRecordTest {
    private void idle() throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(50); Shadows.shadowOf(Looper.getMainLooper()).idle(); }
    }

    @Test
    public void edit() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        it.putExtra("EXTRA_ID", -1);
        ActivityController<EditActivity> ac = Robolectric.buildActivity(EditActivity.class, it).setup();
        EditActivity a = ac.get();
        idle();
        System.out.println("date " + ((TextView) a.findViewById(R.id.tv_edit_date)).getText() + " type " + ((TextView) a.findViewById(R.id.tv_edit_type)).getText());
        a.findViewById(R.id.tv_edit_save).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + a.isFinishing());
        ((EditText) a.findViewById(R.id.et_edit_title)).setText("Trip");
        a.findViewById(R.id.lay_edit_method).performClick();
        System.out.println("method " + ((TextView) a.findViewById(R.id.tv_edit_method)).getText());
        a.findViewById(R.id.tv_edit_save).performClick();
        idle();
        System.out.println("finishing " + a.isFinishing() + " result " + Shadows.shadowOf(a).getResultCode());
        final Record[] got = new Record[1];
        DataController.major(a).queryRecord(1, r -> got[0] = r);
        idle();
        System.out.println("rec " + (got[0] == null ? null : got[0].title + " m" + got[0].method + " cre " + got[0].createdAt));
        it.putExtra("EXTRA_ID", 1);
        EditActivity b = Robolectric.buildActivity(EditActivity.class, it).setup().get();
        idle();
        System.out.println("edit title " + ((EditText) b.findViewById(R.id.et_edit_title)).getText() + " del vis " + b.findViewById(R.id.tv_edit_delete).getVisibility());
    }
}
