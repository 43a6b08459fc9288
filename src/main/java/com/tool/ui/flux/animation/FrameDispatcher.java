/*
 * Runs a per-thread frame loop that calls update() on queued FlingControllers. The active list
 * holds this frame's controllers and the pending list the next frame's; doFrame runs the active
 * list, carries each controller still queued into pending, and swaps the two. A frame is requested
 * through a Choreographer-based driver on API 16 and later, otherwise through a Handler-based
 * driver. Requests happen only when a controller arrives into empty lists, or when pending is
 * non-empty after a frame.
 */
package com.tool.ui.flux.animation;

import android.os.Build;

import com.tool.ui.flux.animation.frame.ChoreographerDriver;
import com.tool.ui.flux.animation.frame.Driver;
import com.tool.ui.flux.animation.frame.FrameCallback;
import com.tool.ui.flux.animation.frame.HandlerDriver;

import java.util.ArrayList;

final class FrameDispatcher implements FrameCallback {

    private static final boolean useChoreographer = Build.VERSION.SDK_INT >= 16;

    /**
     * Each thread gets its own dispatcher, created lazily by getInstance().
     */
    private static final ThreadLocal instances = new ThreadLocal();

    private final Driver driver = useChoreographer ? new ChoreographerDriver() : new HandlerDriver();

    private ArrayList active = new ArrayList();
    private ArrayList pending = new ArrayList();

    private boolean dispatching = false;

    public static FrameDispatcher getInstance() {
        FrameDispatcher instance = (FrameDispatcher) instances.get();
        if (instance == null) {
            instance = new FrameDispatcher();
            instances.set(instance);
        }
        return instance;
    }

    private FrameDispatcher() {
    }

    /**
     * Drops every queued controller without touching their scheduled bits.
     */
    public final void clear() {
        active.clear();
        pending.clear();
    }

    public final void enqueue(FlingController controller, boolean rightNow) {
        // A frame is requested only when both lists are empty, so each frame is posted once.
        if (!dispatching && active.isEmpty() && pending.isEmpty()) driver.postFrame(this);

        if (rightNow) pending.add(controller);
        else active.add(controller);
    }

    /**
     * Slots are set to null rather than removed, so doFrame's index-based loop stays valid when a
     * controller leaves during update().
     */
    public final void dequeue(FlingController controller) {
        int index = active.indexOf(controller);
        if (index >= 0) active.set(index, null);

        index = pending.indexOf(controller);
        if (index >= 0) pending.set(index, null);
    }

    @Override
    public final void doFrame(long frameTime) {
        if (dispatching) return;

        ArrayList current = active;

        for (int i = 0; i < current.size(); i++) {
            FlingController controller = (FlingController) current.get(i);

            if (controller != null) {
                controller.update(frameTime);
                // A controller that dequeued itself during update() has left a null slot and is
                // not carried over.
                if (current.get(i) != null) pending.add(controller);
            }
        }

        current.clear();

        if (pending.size() > 0) driver.postFrame(this);

        // The lists swap, so the cleared list collects the next frame's arrivals.
        active = pending;
        pending = current;
    }

}
