/*
 * Reads the display density once, when the class loads, and returns it from getDensity, for
 * example 2.0 on a 320 dpi screen.
 */
package com.tool.ui.density;


import com.bribeza.base.util.AppContext;

public final class DensityUtils {

    public static final float density;

    static {
        density = AppContext.appContext.getResources().getDisplayMetrics().density;

    }

    /**
     * Get the math density float value.
     */
    public static float getDensity() {
        return 1 * density;
    }
}
