/*
 * Checks ShimmerConfig's animator life cycle on a ShimmerTextView: nothing runs before the text
 * has a size, the sweep starts once the view is laid out and moves across its width, and release
 * drops the animator so a later init can start a new one.
 */
package com.bribeza.framework.widget.shimmingtextview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lock screen's "slide to unlock" shimmer: started on resume, stopped on pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShimmerConfigTest {

    @Test
    public void sweepStartsOnceTheTextIsSizedAndStopsOnRelease() {
        // Robolectric empties the main looper between tests while NineOldAndroids keeps its
        // running animations in statics: one an earlier test left (a fade) would hold this sweep.
        ValueAnimator.clearAllAnimations();
        ShimmerTextView view = new ShimmerTextView(RuntimeEnvironment.getApplication());
        ShimmerConfig config = new ShimmerConfig();
        config.initIfNeeded(view);
        // Before layout the view has no width, and init leaves the animator unset.
        assertNull(config.animator);

        // Laying the view out at 300 by 40 px is what brings the animator into being.
        view.layout(0, 0, 300, 40);
        assertNotNull(config.animator);
        // Three seconds of main-looper time let the sweep run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        float x = view.getGradientX();
        // The gradient's x has moved off its start and stays inside the 300 px width.
        assertTrue(x > 0 && x < 300);

        config.release();
        assertNull(config.animator);
        // After a release, init can be called again and builds a new animator.
        config.initIfNeeded(view);
        assertNotNull(config.animator);
    }
}
