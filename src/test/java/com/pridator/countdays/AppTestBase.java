package com.pridator.countdays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.platform.SDCBase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Starts the app as Android does and lets its background work finish; each test gets a fresh app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private final Map<Activity, Object[]> mStartedBy = new HashMap<>();

    protected static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** The process-wide singletons would otherwise keep the previous test's app and database. */
    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {DataController.class, Params.class, SBackupRestoreTask.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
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

    /** Starts the activity that {@code from} asked for last, which must be of class cls. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        mStartedBy.put(activity, new Object[] {from, intent});
        settle();
        return activity;
    }

    /** Hands the result of a finished activity back to the activity that started it. */
    protected void deliverResult(Activity finished) {
        Object[] by = mStartedBy.get(finished);
        shadowOf((Activity) by[0]).receiveResult((Intent) by[1], shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }
}
