/*
 * Lets callers schedule frames through either ChoreographerDriver or HandlerDriver.
 */
package com.tool.ui.flux.animation.frame;

/**
 * Calls a FrameCallback once, on the next frame of the calling thread's looper.
 */
public interface Driver {
    void postFrame(FrameCallback callback);
}
