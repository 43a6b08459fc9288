package com.bribeza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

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
        Context context = RuntimeEnvironment.getApplication();
        FlagStore.init(context);
        assertFalse(FlagStore.isFlagSet("shortcut"));
        FlagStore.setFlag("shortcut", true);
        assertTrue(FlagStore.isFlagSet("shortcut"));
        assertTrue(context.getSharedPreferences("flags_counter", 0).getBoolean("shortcut", false));

        assertEquals(1, FlagStore.incrementCounter("launches"));
        assertEquals(2, FlagStore.incrementCounter("launches"));
        assertEquals(-1, FlagStore.readLong("never"));
        assertEquals("", FlagStore.readString(""));
    }
}
