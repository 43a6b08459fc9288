/*
 * Checks that a flag set on resume and cleared on pause lets a newly built SessionTracker tell a
 * clean exit from a process that died in the foreground. Each bare new SessionTracker() stands for
 * the next launch: constructing one is where the test expects the previous run to be judged and
 * the crash flag to be set or left clear.
 */
package com.bribeza.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTrackerTest {
    private static final String RESUMED = "7ae59e1e00449862dbc019767ba09c93";
    private static final String LAUNCHED_FROM_CRASH = "e8f7ff84e50b2cac36ef9ae9ea0c35cc";

    @Test
    public void foregroundLeftWithoutPauseIsSeenAsACrashOnTheNextLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // Both stores are set up before any tracker is created, because the tracker's constructor
        // and lifecycle calls are what the assertions observe through FlagStore.
        AppContext.init(app);
        FlagStore.init(app);
        SessionTracker tracker = new SessionTracker();
        tracker.onStart();
        tracker.onResume();
        assertTrue(FlagStore.isFlagSet(RESUMED));
        tracker.onPause();
        tracker.onStop();
        assertFalse(FlagStore.isFlagSet(RESUMED));
        new SessionTracker();
        // After a full pause and stop, the next launch must not report a crash.
        assertFalse(FlagStore.isFlagSet(LAUNCHED_FROM_CRASH));

        // The same tracker is reused to set the resumed flag again without a matching pause.
        tracker.onStart();
        tracker.onResume();
        // the process dies here, before onPause
        new SessionTracker();
        assertTrue(FlagStore.isFlagSet(LAUNCHED_FROM_CRASH));
    }
}
