/*
 * Checks BounceFrameLayout's handling of a drag over a ListView that is already at its top.
 * listInBounce builds a fresh 60-row list inside a bounce layout inside a plain parent, measured
 * at 480 by 800 px; drag sends a touch-down followed by two moves straight into the bounce layout
 * without lifting the finger, so each test adds its own release.
 */
package com.bribeza.framework.widget.bounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home lists sit in a BounceFrameLayout: pulled past their top they bounce, else they scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BounceFrameLayoutTest {

    /**
     * Events are 50 ms apart at x = 100; from 400 to 200 the y values are 400, 350 and 200, so the
     * first move covers a quarter of the distance and the second the rest.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, fromY + (toY - fromY) / 4, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static BounceFrameLayout listInBounce() {
        Application context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Collections.nCopies(60, "song")));
        BounceFrameLayout bounce = new BounceFrameLayout(context);
        bounce.addView(list);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(bounce);
        // Measuring and laying out the parent gives every view its real size; without it the list
        // would have no rows on screen to scroll.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        return bounce;
    }

    @Test
    public void listAtItsTopBouncesWhenPulledDownAndScrollsWhenPushedUp() {
        BounceFrameLayout pushed = listInBounce();
        drag(pushed, 400, 200);
        // Pushing up scrolls the list instead, so the bounce layout's own scroll stays at 0.
        assertEquals(0, pushed.getScrollY());

        BounceFrameLayout pulled = listInBounce();
        drag(pulled, 200, 400);
        // Pulling down past the top shifts the bounce layout's content, which shows as a negative
        // scrollY.
        assertTrue(pulled.getScrollY() < 0);
    }

    /** A pull pushed back to the top and let go leaves the next tap on a song a click. */
    @Test
    public void aTapAfterAPullPushedBackAndLetGoStillClicksTheSong() {
        BounceFrameLayout bounce = listInBounce();
        // The parent is made the content of a real activity, so the views belong to a window and
        // the taps below go through its ordinary event dispatch.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) bounce.getParent());
        ListView list = (ListView) bounce.getChildAt(0);
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // Runs pending layout work before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        // A 100 px pull down from 200 to 300, still held.
        drag(bounce, 200, 300);
        // Back at the top the list gets a fresh DOWN; the finger lifts there, then taps a song.
        long t = SystemClock.uptimeMillis();
        // The first two entries move back to the starting y of 200 and lift there; the last two
        // are a tap at y 100.
        float[] ys = {200, 200, 100, 100};
        int[] actions = {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            bounce.dispatchTouchEvent(event);
            event.recycle();
        }
        // A second of looper time lets any posted click work run before the clicks are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one click: the lifted pull must not count as one, and the tap after it must.
        assertEquals(1, clicked.size());
    }
}
