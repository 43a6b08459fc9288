/*
 * Checks RingBuffer's mapping from an ever-growing sequence number to a slot index.
 */
package com.bribeza.base.buffer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RingBufferTest {

    @Test
    public void sequencesWrapAtTheBufferSize() {
        // The crash report's buffers hold 20, 10 and 5 entries: every slot is reachable.
        RingBuffer buffer = new RingBuffer(5);
        assertEquals(4, buffer.toIndex(4));
        // With five slots, sequence 7 wraps past the end to 7 - 5 = 2, while 4 is still inside and
        // maps to itself.
        assertEquals(2, buffer.toIndex(7));
    }
}
