/*
 * Drives tweens through the Robolectric main looper and checks what their listener sees. The grow
 * helper builds a tween from 0 toward a given value and wraps it in a TransitionSet; its listener
 * fills the shared values and pauses lists that each test then asserts on. One test runs a tween
 * to completion, one cancels it mid-run, and one checks that a cloned tween keeps its own values.
 */
package com.tool.ui.flux.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tool.ui.flux.animation.easing.Easing;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tweens built the way the ripple views build them, run by the main looper's frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TweenTest {
    /**
     * Each onTransitionEnd call appends the tween's current value, so this list is the trace of
     * values the tests read; more than one entry means the callback fires repeatedly during a run.
     */
    private final List<Integer> values = new ArrayList<>();
    /**
     * One entry per onTransitionPause call, holding its canceled flag: false after a normal
     * finish, true after a cancel.
     */
    private final List<Boolean> pauses = new ArrayList<>();

    private TransitionSet grow(int to) {
        return TransitionSet.of(TweenBuilder.create().setTargetFluent(0).setValueFluent(to)
                .setInterpolatorFluent(Easing.getDefault())
                .addListenerFluent(new TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        values.add(((TweenBuilder) transition).getValue());
                    }

                    @Override
                    public void onTransitionPause(boolean canceled) {
                        pauses.add(canceled);
                    }
                })).setStopIndexSet(200).getParentTree();
    }

    /**
     * Advances the paused main looper by simulated time, running every task and frame callback due
     * in that span, so no real waiting happens.
     */
    private static void runFrames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tweenRisesFrameByFrameToItsEndValueAndReportsItsEnd() {
        grow(100);
        runFrames(600);

        // More than three entries shows the value was reported across several frames, not only
        // once at the end.
        assertTrue("frames seen: " + values, values.size() > 3);
        // Eased values may repeat between frames but must never drop.
        for (int i = 1; i < values.size(); i++) {
            assertTrue("values fall: " + values, values.get(i) >= values.get(i - 1));
        }
        assertEquals(100, (int) values.get(values.size() - 1));
        assertEquals(Arrays.asList(false), pauses);
    }

    @Test
    public void aCopiedTweenGivenOtherValuesLeavesTheOriginalsValues() {
        TweenBuilder original = TweenBuilder.create().setTargetFluent(10).setValueFluent(100);
        TweenBuilder copy = (TweenBuilder) original.clone();
        copy.setTargetFluent(50).setValueFluent(200);

        // getValue reports the number given to setTargetFluent, so the original still reads 10
        // after the copy is changed to 50.
        assertEquals(10, original.getValue());
        assertEquals(50, copy.getValue());
    }

    @Test
    public void cancelledTweenStopsWhereItIsAndReportsTheCancel() {
        TransitionSet set = grow(100);
        // Cancel after the third frame, as a touch that ends mid-ripple does.
        for (int i = 0; i < 1000 && values.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        set.reverseSet();
        // Read right after the cancel, before any further frames run, so later frames cannot
        // change it.
        int stoppedAt = values.get(values.size() - 1);
        runFrames(600);

        assertTrue("stopped at " + stoppedAt, stoppedAt > 0 && stoppedAt < 100);
        // A cancelled tween must not report a new value once 600 ms more have run.
        assertEquals(stoppedAt, (int) values.get(values.size() - 1));
        assertEquals(Arrays.asList(true), pauses);
    }
}
