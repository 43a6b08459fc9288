/*
 * Single-method easing contract, implemented by Easing's curves and extended by TweenEase.
 */
package com.tool.ui.flux.animation.easing;

/**
 * Maps the linear progress of a transition (0 to 1) to its eased progress.
 */
public interface Interpolator {
    float interpolate(float input);
}
