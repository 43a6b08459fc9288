/*
 * Rejects negative ints by throwing a RuntimeException.
 */
package com.tool.ui.flux.animation;

final class RangeChecks {

    public static void requireNonNegative(int value) {
        if (value < 0) throw new RuntimeException("value can't be negative");
    }

}
