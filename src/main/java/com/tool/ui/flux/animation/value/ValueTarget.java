package com.tool.ui.flux.animation.value;

/**
 * The start and end values of a tween. valueAt blends numbers linearly as ints.
 */
public abstract class ValueTarget implements Cloneable {
    private Object startValue;
    private Object endValue;

    public void setStartValue(Object value) {
        startValue = value;
    }

    public void setEndValue(Object value) {
        endValue = value;
    }

    public Object getStartValue() {
        return startValue;
    }

    public Object getEndValue() {
        return endValue;
    }

    /**
     * The value at an eased fraction: start 0 and end 200 give 50 at 0.25. A missing value counts
     * as 0.
     */
    public int valueAt(float fraction) {
        int start = intValue(startValue), end = intValue(endValue);
        return start + Math.round((end - start) * fraction);
    }

    /**
     * A target of the same kind holding the same values, for a copied tween.
     */
    public ValueTarget copy() {
        try {
            return (ValueTarget) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    protected static int intValue(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
