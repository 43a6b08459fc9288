/*
 * Adds a ValueTarget to Transition so progress can be turned into a value, and offers
 * builder-style setters that return TweenBuilder next to the Transition ones. Each Transition
 * method is routed to the builder method with the same effect, which calls the Transition
 * implementation on super, so overriding only the builder method changes both entry points.
 * Changes to stopIndex and to the interpolator are also passed to FlingController together with
 * the previous value.
 */
package com.tool.ui.flux.animation;

import com.tool.ui.flux.animation.defaults.ValueDefaults;
import com.tool.ui.flux.animation.easing.Easing;
import com.tool.ui.flux.animation.easing.Interpolator;
import com.tool.ui.flux.animation.value.DefaultValueTarget;
import com.tool.ui.flux.animation.value.ValueTarget;

public class TweenBuilder extends Transition {

    protected ValueTarget target;

    @Override
    public Transition setInterpolatorValue(Interpolator interpolator) {
        return setInterpolatorFluent(interpolator);
    }

    @Override
    protected Transition copyInto(Transition parent) {
        return copyInto2(parent);
    }

    @Override
    public Transition addListener(TransitionListener listener) {
        return addListenerFluent(listener);
    }

    @Override
    public Object clone() {
        return copyBuilderFresh();
    }

    @Override
    public Transition setPaused(boolean paused) {
        return setAutoReverseBuilder(paused);
    }

    @Override
    public Transition setReversed(boolean reversed) {
        return setFillBuilder(reversed);
    }

    @Override
    public Transition setStopIndex(int stopIndex) {
        return setDelayBuilder(stopIndex);
    }

    @Override
    public Transition setRepeatMode(int repeatMode) {
        return setRepeatCountBuilder(repeatMode);
    }

    @Override
    public Transition copy() {
        return copyBuilderFresh();
    }

    @Override
    public Transition setDefaultStopMode(int defaultStopMode) {
        return setStartDelayBuilder(defaultStopMode);
    }

    @Override
    public Transition finishNow() {
        return finishNowFresh();
    }

    @Override
    public Transition finishTo(int mode) {
        return setTimeScaleBuilder(mode);
    }

    @Override
    public Transition reverse() {
        return reverseFresh();
    }

    /**
     * Package-private; create and createWithDefaults also set the target, which getValue and
     * copyInto2 dereference.
     */
    TweenBuilder() {
        super();
        interpolator = Easing.DEFAULT;
    }

    public static TweenBuilder create() {
        TweenBuilder a = new TweenBuilder();
        a.target = new DefaultValueTarget();
        return a;
    }

    public static TweenBuilder createWithDefaults() {
        TweenBuilder a = new TweenBuilder();
        a.target = new DefaultValueTarget()
                .withDefaults(ValueDefaults.DEFAULT);
        return a;
    }

    @Override
    protected final void onStopIndexChanged(int stopIndex, boolean intern) {
        // The old value is read before super overwrites it.
        int last = this.stopIndex;
        super.onStopIndexChanged(stopIndex, intern);
        FlingController.flingFrom(this, 2, last);
    }

    @Override
    protected final void onInterpolatorChanged(Interpolator interpolator, boolean intern) {
        Interpolator last = this.interpolator;
        super.onInterpolatorChanged(interpolator, intern);
        FlingController.applyInterpolation(this, last);
    }

    public TweenBuilder setTargetFluent(Object startValue) {
        target.setStartValue(startValue);
        FlingController.isRunning(this);
        return this;
    }

    public TweenBuilder setValueFluent(Object endValue) {
        target.setEndValue(endValue);
        FlingController.isRunning(this);
        return this;
    }

    /**
     * Uses the progress last stored by update, shaped by the interpolator; for example progress
     * 0.5 passes interpolate(0.5) to valueAt.
     */
    public final int getValue() {
        return target.valueAt(interpolator.interpolate(progress));
    }

    @Override
    protected void onStart() {
        // A stopIndex of -1 means it was never set; the check runs before listeners hear of the
        // start.
        if (stopIndex == -1)
            throw new RuntimeException("Don't forget to set duration before start");
        super.onStart();
    }

    protected final TweenBuilder setTarget(ValueTarget target) {
        this.target = target;
        return this;
    }

    protected TweenBuilder copyInto2(Transition parent) {
        TweenBuilder tween = (TweenBuilder) parent;
        // The copy gets its own target with the same values, so setting one leaves the other.
        tween.target = target.copy();
        super.copyInto(parent);
        return tween;
    }

    // Below: Fluents

    public TweenBuilder copyBuilderFresh() {
        // The new builder gets a copied target, and copyInto2 then copies the Transition settings
        // into it.
        return copyInto2(new TweenBuilder());
    }


    public TweenBuilder reverseFresh() {
        super.reverse();
        return this;
    }

    public TweenBuilder finishNowFresh() {
        super.finishNow();
        return this;
    }

    public TweenBuilder setFillBuilder(boolean reversed) {
        super.setReversed(reversed);
        return this;
    }

    public TweenBuilder setTimeScaleBuilder(int mode) {
        super.finishTo(mode);
        return this;
    }

    public TweenBuilder setAutoReverseBuilder(boolean paused) {
        super.setPaused(paused);
        return this;
    }

    public TweenBuilder setStartDelayBuilder(int defaultStopMode) {
        super.setDefaultStopMode(defaultStopMode);
        return this;
    }

    public TweenBuilder setRepeatCountBuilder(int repeatCount) {
        super.setRepeatMode(repeatCount);
        return this;
    }

    public TweenBuilder setDelayBuilder(int stopIndex) {
        super.setStopIndex(stopIndex);
        return this;
    }

    public TweenBuilder addListenerFluent(TransitionListener listener) {
        super.addListener(listener);
        return this;
    }

    public TweenBuilder setInterpolatorFluent(Interpolator interpolator) {
        super.setInterpolatorValue(interpolator);
        return this;
    }

}
