/*
 * Defines two easing curves and a converter that matches progress between curves.
 */
package com.tool.ui.flux.animation.easing;

/**
 * The easings tweens use: DEFAULT is linear, getDefault() eases out (fast start, slow end).
 */
public final class Easing {

    public static final Interpolator DEFAULT = new Interpolator() {
        @Override
        public float interpolate(float input) {
            return input;
        }
    };

    private static final Interpolator EASE_OUT = new Interpolator() {
        @Override
        public float interpolate(float input) {
            float rest = 1f - input;
            // Quadratic ease out: 0.5 maps to 1 - 0.25 = 0.75.
            return 1f - rest * rest;
        }
    };

    public static Interpolator getDefault() {
        return EASE_OUT;
    }

    /**
     * Returns the linear progress at which {@code to} gives the eased value that {@code from}
     * gives at {@code progress}, so a running transition keeps its value when its easing is
     * swapped. Both easings are taken as rising from 0 to 1.
     */
    public static float compute(float progress, Interpolator from, Interpolator to) {
        float value = from.interpolate(progress);
        float low = 0f, high = 1f;
        // Bisects on the curve of to for the target value. 24 halvings narrow the interval to
        // about 6e-8, so going from ease-out to linear at 0.5 gives 0.75.
        for (int i = 0; i < 24; i++) {
            float mid = (low + high) / 2f;
            if (to.interpolate(mid) < value) low = mid;
            else high = mid;
        }
        // Returns the midpoint of the last interval. A value above the highest value of to ends
        // near 1.
        return (low + high) / 2f;
    }
}
