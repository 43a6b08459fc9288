/*
 * Static helpers for packed ARGB ints: a per-channel linear blend and a test for full
 * transparency.
 */
package com.bribeza.base.util;

import android.graphics.Color;

public final class ColorUtil {
    public static int blendColors(int from, int to, float factor) {
        // factor weights from. At 1.0 the result equals from, at 0.0 it equals to, and at 0.5 red
        // channels of 200 and 100 give 150. Each channel is truncated by the int cast.
        float inverseFactor = 1.0f - factor;
        float alpha = (Color.alpha(from) * factor) + (Color.alpha(to) * inverseFactor);
        float r = (Color.red(from) * factor) + (Color.red(to) * inverseFactor);
        float g = (Color.green(from) * factor) + (Color.green(to) * inverseFactor);
        return Color.argb((int) alpha, (int) r, (int) g, (int) ((inverseFactor * Color.blue(to)) + (Color.blue(from) * factor)));
    }

    public static boolean isTransparent(int color) {
        return Color.alpha(color) == 0;
    }
}
