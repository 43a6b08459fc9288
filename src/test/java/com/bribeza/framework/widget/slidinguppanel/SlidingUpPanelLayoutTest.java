/*
 * Checks that SlidingUpPanelLayout moves its second child, the panel, between collapsed and
 * expanded, both from code and by a drag that starts on the collapsed strip, and that listeners
 * hear each change. setUp builds the 480 by 800 px layout and records every listener call: slide
 * offsets in lastOffset, state changes in events, in the order they happened.
 */
package com.bribeza.framework.widget.slidinguppanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The player panel of the main screen: 800 px high, collapsed strip 100 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingUpPanelLayoutTest {
    private SlidingUpPanelLayout layout;
    private FrameLayout panel;
    private final List<String> events = new ArrayList<>();
    /**
     * -1 means no slide has been reported yet; reported offsets are always between 0 and 1.
     */
    private float lastOffset = -1;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        layout = new SlidingUpPanelLayout(context);
        layout.addView(new View(context));
        panel = new FrameLayout(context);
        // The panel's minimum height of 100 px is what the test expects to become the height of
        // the collapsed strip.
        panel.setMinimumHeight(100);
        layout.addView(panel);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.addPanelSlideListener(new PanelSlideListener() {
            public void onPanelSlide(View p, float offset) {
                // Every slide callback must name this panel and an offset from 0, collapsed, to 1,
                // expanded.
                assertTrue(p == panel && offset >= 0 && offset <= 1);
                lastOffset = offset;
            }

            public void onPanelExpanded(View p) {
                events.add("expanded");
            }

            public void onPanelCollapsed(View p) {
                events.add("collapsed");
            }
        });
    }

    /**
     * 600 ms of main-looper time is enough for a settle animation to finish.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void panelSlidesToEitherEndAndTellsItsListeners() {
        // Collapsed, the panel is moved down 800 - 100 = 700 px, and the main content gets the 700
        // px above the strip.
        assertEquals(700f, panel.getTranslationY(), 0.01f);
        assertEquals(700, layout.getChildAt(0).getHeight());

        layout.setPanelState(PanelState.EXPANDED);
        settle();
        // Expanded, the panel sits at the top and the last slide reported offset 1.
        assertEquals(0f, panel.getTranslationY(), 0.01f);
        assertEquals(1f, lastOffset, 0f);

        // Asking for EXPANDED while already expanded must not report it again: events ends up with
        // a single "expanded".
        layout.setPanelState(PanelState.EXPANDED);
        layout.setPanelState(PanelState.COLLAPSED);
        settle();
        assertEquals(700f, panel.getTranslationY(), 0.01f);
        assertEquals(0f, lastOffset, 0f);
        assertEquals(List.of("expanded", "collapsed"), events);
    }

    /**
     * Events go through the layout at x = 240, the middle of its width.
     */
    private void touch(int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 240, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragFromTheStripOpensThePanelAndADragAboveItDoesNot() {
        long t = SystemClock.uptimeMillis();
        // A touch-down at y 300 lands above the strip, which starts at y 700.
        touch(MotionEvent.ACTION_DOWN, t, 300);
        touch(MotionEvent.ACTION_MOVE, t + 500, 100);
        touch(MotionEvent.ACTION_UP, t + 1000, 100);
        settle();
        // That drag leaves the panel collapsed and reports nothing.
        assertEquals(700f, panel.getTranslationY(), 0.01f);
        assertTrue(events.isEmpty());

        // A touch-down at y 750 lands inside the strip.
        touch(MotionEvent.ACTION_DOWN, t, 750);
        touch(MotionEvent.ACTION_MOVE, t + 100, 700);
        touch(MotionEvent.ACTION_MOVE, t + 600, 350);
        // While the finger is down the panel follows it: at y 350 the translation reads 350.
        assertEquals(350f, panel.getTranslationY(), 0.01f);
        touch(MotionEvent.ACTION_UP, t + 1100, 350);
        // Released halfway, the panel settles fully open and only then reports "expanded".
        settle();
        assertEquals(0f, panel.getTranslationY(), 0.01f);
        assertEquals(List.of("expanded"), events);
    }
}
