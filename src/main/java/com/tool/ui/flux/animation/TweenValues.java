/*
 * Answers a ValueSource from the owning ObjectTween: its flags 8 and 16 decide reversing and
 * repeat, start and end come from its target, and the current value is its startValue field.
 */
package com.tool.ui.flux.animation;

final class TweenValues extends ValueSource {

    final ObjectTween owner;

    TweenValues(ObjectTween active) {
        super();
        this.owner = active;
    }

    @Override
    public boolean isReversing() {
        return owner.hasFlag(8);
    }

    @Override
    public boolean hasRepeat() {
        return owner.hasFlag(16);
    }

    @Override
    public Object getStartValue() {
        return owner.target.getStartValue();
    }

    @Override
    public Object getEndValue() {
        return owner.target.getEndValue();
    }

    @Override
    public Object getCurrentValue() {
        return owner.startValue;
    }

}
