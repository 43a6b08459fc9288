package com.tool.ui.flux.animation;

/**
 * Supplies the start, end and current values that a tween pushes to its targets.
 */
public abstract class ValueSource {

    /**
     * Defaults: never reversing, always pushing the end value, every value null.
     */
    public boolean isReversing() { return false; }

    public boolean hasRepeat() { return true; }

    public Object getStartValue() { return null; }

    public Object getCurrentValue() { return null; }

    public Object getEndValue() { return null; }

}
