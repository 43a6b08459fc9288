/*
 * Adapts Choreographer's frame callback to Driver, posting a new one-shot callback for each
 * request.
 */
package com.tool.ui.flux.animation.frame;

import android.view.Choreographer;

/**
 * Frames from the display's Choreographer of the thread that creates it.
 */
public final class ChoreographerDriver implements Driver {
    /**
     * Choreographer.getInstance throws on a thread without a Looper.
     */
    private final Choreographer choreographer = Choreographer.getInstance();

    @Override
    public void postFrame(final FrameCallback callback) {
        choreographer.postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Integer division by one million turns nanoseconds into whole milliseconds and
                // drops the remainder.
                callback.doFrame(frameTimeNanos / 1000000L);
            }
        });
    }
}
