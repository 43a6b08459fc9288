/*
 * Supplies indicator and divider colors per tab position from two arrays, cycling through each
 * array with modulo.
 */
package com.bribeza.framework.widget.tab;

final class SimpleTabColorizer implements TabColorizer {
    int[] dividerColors;
    int[] indicatorColors;

    private SimpleTabColorizer() {
    }

    SimpleTabColorizer(byte b) {
        this();
    }

    @Override
    public final int getIndicatorColor(int position) {
        // With three colors, position 4 maps to index 1. An empty array makes the modulo throw
        // ArithmeticException.
        return this.indicatorColors[position % this.indicatorColors.length];
    }

    @Override
    public final int getDividerColor(int position) {
        return this.dividerColors[position % this.dividerColors.length];
    }
}
