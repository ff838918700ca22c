package com.pridator.countdays;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensEmptyMainScreenWithInnerTypes() {
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_empty).getVisibility());
        assertEquals(5, DataController.major(main).getRecordTypes().size());
    }
}
