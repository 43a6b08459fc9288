/*
 * Interpolates between two ints one 8-bit channel at a time, rounding each channel on its own.
 */
package com.tool.ui.flux.animation.defaults;

/**
 * Blends two int values; DEFAULT treats them as ARGB colours and blends each channel on its own.
 */
public class ValueDefaults {

    public static final ValueDefaults DEFAULT = new ValueDefaults();

    /**
     * Channel by channel: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF808080.
     */
    public int evaluate(float fraction, int start, int end) {
        // The unsigned shift makes an alpha of 0xFF000000 give 255, not -1. The other channels are
        // masked instead.
        int a = blend(fraction, start >>> 24, end >>> 24);
        int r = blend(fraction, (start >> 16) & 0xff, (end >> 16) & 0xff);
        int g = blend(fraction, (start >> 8) & 0xff, (end >> 8) & 0xff);
        int b = blend(fraction, start & 0xff, end & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(float fraction, int start, int end) {
        // Rounds the scaled difference, so 0 to 255 at 0.5 gives 128.
        return start + Math.round((end - start) * fraction);
    }
}
