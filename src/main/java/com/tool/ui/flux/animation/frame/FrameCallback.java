/*
 * Implemented by code that a Driver calls once for each posted frame.
 */
package com.tool.ui.flux.animation.frame;

/**
 * Receives one frame; frameTime is in SystemClock.uptimeMillis() time.
 */
public interface FrameCallback {
    void doFrame(long frameTime);
}
