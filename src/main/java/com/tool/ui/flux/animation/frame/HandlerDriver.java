/*
 * Timer fallback for Driver: each postFrame schedules one Runnable 16 ms later and stamps it with
 * the uptime at the moment it runs.
 */
package com.tool.ui.flux.animation.frame;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Frames posted on the creating thread's looper, about 60 a second, where no Choreographer exists.
 */
public final class HandlerDriver implements Driver {
    /**
     * 16 ms allows at most 62.5 frames a second. Queue delays only make the gap longer.
     */
    private static final long FRAME_DELAY = 16;
    private final Handler handler = new Handler();

    @Override
    public void postFrame(final FrameCallback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.doFrame(SystemClock.uptimeMillis());
            }
        }, FRAME_DELAY);
    }
}
