/*
 * Checks that a toast requested from a TaskScheduler worker thread is handed over to the main
 * looper instead of being shown from the worker. The latch hands the worker's result back to the
 * test thread; the main looper is then run by hand, so the toast can only appear at that point.
 */
package com.bribeza.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.bribeza.music.gp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilTest {

    @Test
    public void aToastAskedForOnTheWorkerShowsWhenTheMainLooperTurns() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        final AtomicReference<Looper> workerLooper = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // A delay of 0 still runs the task through the scheduler, which the test expects to use a
        // thread other than main, as the assertion below checks.
        TaskScheduler.post(0, new Runnable() {
            @Override
            public void run() {
                workerLooper.set(Looper.myLooper());
                ToastUtil.showToast("Saved", 0);
                done.countDown();
            }
        });
        // Waits at most five seconds for the worker to finish the call.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper(), workerLooper.get());
        // No toast exists yet: Robolectric does not run the main looper until the test tells it
        // to, so work posted there is still queued.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        // The toast carries its own layout, and the text is read from its toast_message view.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals("Saved", message.getText().toString());
    }

}
