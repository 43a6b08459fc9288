/*
 * Checks that DeviceIdTask stores the device ids under their FlagStore keys in URL-safe form.
 */
package com.bribeza.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bribeza.base.FlagStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTaskTest {

    @Test
    public void storesTheDeviceIdsItIsGivenInUrlSafeForm() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        FlagStore.init(app);
        // The id is computed first so the value the task stores can be compared against it.
        String utdid = com.d.a.b.a(app);

        // run is called directly on the test thread; anything the task posts to the main looper
        // finishes in the idle call below.
        new DeviceIdTask(true, app, true).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored id must equal the original with the two base64 characters that are not
        // URL-safe swapped: '+' becomes '-' and '/' becomes '_'.
        assertEquals(utdid.replace('+', '-').replace('/', '_'), FlagStore.readString("f0451956b9a89f3a3be79eab63dfcac3"));
        String aid = FlagStore.readString("0a20d0a1f0f6beee0016fdc1ec72a1ae");
        // The second id is not known in advance, so only its form is checked: present and free of
        // '+' and '/'.
        assertFalse(aid.isEmpty() || aid.contains("+") || aid.contains("/"));
    }
}
