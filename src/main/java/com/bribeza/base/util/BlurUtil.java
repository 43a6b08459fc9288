/*
 * Blurs a whole bitmap by copying its pixels into one int array, running boxBlur over every row
 * (step 1) and then every column (step w), and writing the array back. Both passes share one
 * scratch line sized for the longer side.
 */
package com.bribeza.base.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur run across the rows and then down the columns, each channel
 * alpha included; pixels past an edge repeat the edge pixel.
 */
public final class BlurUtil {
    private static final float DEFAULT_RADIUS = 30.0f;

    public static Bitmap blur(Bitmap source) {
        return blur(source, DEFAULT_RADIUS, false);
    }

    /**
     * radius is in pixels; below 1 the picture is only copied. With canReuseInBitmap the result is
     * written into source, which must then be mutable; else source stays as it is.
     */
    public static Bitmap blur(Bitmap source, float radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int r = (int) radius;
        if (r < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] line = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            boxBlur(pixels, y * w, 1, w, r, line);
        }
        for (int x = 0; x < w; x++) {
            boxBlur(pixels, x, w, h, r, line);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Replaces the count pixels at start, start + step, ... with the mean of the 2r + 1 pixels
     * around each, keeping a running sum per channel.
     */
    private static void boxBlur(int[] pixels, int start, int step, int count, int r, int[] line) {
        for (int i = 0; i < count; i++) {
            // The row or column is copied first because pixels is overwritten in place while later
            // windows still need the original values.
            line[i] = pixels[start + i * step];
        }
        long[] sum = new long[4];
        // The first window is centred on index 0 with clamped indices, so the edge pixel counts r
        // + 1 times.
        for (int i = -r; i <= r; i++) {
            add(sum, line[Math.min(Math.max(i, 0), count - 1)], 1);
        }
        int window = 2 * r + 1;
        // Example with r 1 over a, b, c: the outputs are (2a + b) / 3, (a + b + c) / 3 and (b +
        // 2c) / 3, each channel rounded down.
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
                    | (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
            add(sum, line[Math.min(i + r + 1, count - 1)], 1);
            add(sum, line[Math.max(i - r, 0)], -1);
        }
    }

    private static void add(long[] sum, int color, int sign) {
        // The unsigned shift keeps alpha between 0 and 255 even for opaque pixels, whose int is
        // negative.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xFF);
        sum[2] += sign * ((color >> 8) & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }
}
