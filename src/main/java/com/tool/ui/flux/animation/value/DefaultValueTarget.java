/*
 * Chooses between ValueTarget's whole-int blend and a ValueDefaults blend, which is set fluently.
 */
package com.tool.ui.flux.animation.value;

import com.tool.ui.flux.animation.defaults.ValueDefaults;

/**
 * Int values, blended linearly, or by the given ValueDefaults once withDefaults is called.
 */
public class DefaultValueTarget extends ValueTarget {
    private ValueDefaults defaults;

    public DefaultValueTarget withDefaults(ValueDefaults defaults) {
        this.defaults = defaults;
        return this;
    }

    @Override
    public int valueAt(float fraction) {
        if (defaults == null) return super.valueAt(fraction);
        // Blending per channel matters for colours: 0xFF000000 to 0xFFFFFFFF at 0.5 blends
        // linearly to 0xFF800000 but per channel to 0xFF808080.
        return defaults.evaluate(fraction, intValue(getStartValue()), intValue(getEndValue()));
    }
}
