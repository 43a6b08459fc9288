/*
 * Checks FlagStore's read and write round trip: a boolean flag, a counter that counts up from
 * nothing, and the defaults returned for keys never written.
 */
package com.bribeza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlagStoreTest {

    @Test
    public void flagsAndCountersSurviveInTheSharedPreferencesFile() {
        // init takes effect once per process, as in the app: later tests keep the first prefs.
        FlagStore.init(RuntimeEnvironment.getApplication());
        assertFalse(FlagStore.isFlagSet("flag-test"));
        FlagStore.setFlag("flag-test", true);
        assertTrue(FlagStore.isFlagSet("flag-test"));

        // An unknown counter starts from 0, so the first increment returns 1 and the second 2.
        assertEquals(1, FlagStore.incrementCounter("counter-test"));
        assertEquals(2, FlagStore.incrementCounter("counter-test"));
        // A long never written reads back as -1.
        assertEquals(-1, FlagStore.readLong("never"));
        assertEquals("", FlagStore.readString(""));
    }
}
