/*
 * Extends the tween builder so that each update pushes pending values into a set of TweenTarget
 * objects and refreshes them before the base class records progress and notifies listeners. State
 * lives in the flags2 bits. setTargetFluent and setValueFluent mark values as pending, update
 * consumes that mark through a lazily made TweenValues that reads the same bits, and markFinished
 * locks further updates. The Transition-typed overrides and the builder-typed ones route to the
 * same TweenBuilder methods, so both call styles reach one path and return this tween. Copies come
 * from duplicate, which builds an instance without a default target and fills it with
 * copyStateInto.
 */
package com.tool.ui.flux.animation;

import com.tool.ui.flux.animation.easing.Interpolator;
import com.tool.ui.flux.animation.tween.TweenEase;
import com.tool.ui.flux.animation.tween.TweenTarget;
import com.tool.ui.flux.animation.value.ObjectValueTarget;

import java.util.Arrays;

/**
 * A tween that drives the properties of its targets.
 * Its state is kept in its own flag bits, which also back {@link #hasFlag(int)}.
 */
public final class ObjectTween extends TweenBuilder {
    /**
     * Refreshes every target and then clears bit 2, so update is no longer locked after
     * attachment.
     */
    @Override
    protected final void onAttach() {
        for (TweenTarget t : targets) t.refresh();
        setFlag2(2, false);
    }

    @Override
    protected final void onStart() {
        // The TweenBuilder step throws while stopIndex is still -1, so targets are reset only
        // after that check and the listener start callbacks have passed.
        super.onStart();
        // 重置所有值
        resetTargets();
        // 标记为需要更新值
        if (valueSource != null) setFlag2(1, true);
        if (repeatMode2 != 0) setFlag2(32, true);
    }

    @Override
    protected final void onPause(boolean paused) {
        super.onPause(paused);
        resetTargets();
    }

    @Override
    protected final boolean canPause() {
        // Returns false without a target list or when bit 8 is set. With repeatMode2 at 0 and bit
        // 4 set, as in the initial 0x17 flags, it first calls markFinished, which sets the lock
        // bit 2, and answers true; otherwise the answer is whether bit 2 is already set.
        boolean can;
        if (targets != null && !hasFlag(8)) {
            if (repeatMode2 == 0 && hasFlag(4)) {
                markFinished();
                can = true;
            } else {
                can = hasFlag(2);
            }
        } else {
            can = false;
        }
        return can;
    }

    @Override
    protected final boolean update(float p, boolean force) {
        // Returns false when there are no targets or when no target reports a change on refresh; a
        // locked tween, or a call with neither force, pending values nor a new progress, returns
        // true without touching anything.
        boolean updated = true;
        if (targets != null && targets.length != 0) {
            // bit 2 locks updates
            if (!hasFlag(2)) {
                boolean valuesChanged;
                if (!hasFlag(1)) {
                    valuesChanged = false;
                } else {
                    // the start, end or current values have to be pushed to the targets again
                    setFlag2(1, false);
                    // TweenValues reads this tween's flags and target, so bit 8 adds a push of
                    // start values and bit 16 chooses end values over the startValue field.
                    if (valueSource == null) valueSource = new TweenValues(this);
                    TweenTarget[] ts = targets;
                    ValueSource source = valueSource;
                    if (source.isReversing())
                        for (final TweenTarget t : ts)
                            t.property.setStart(source.getStartValue());
                    // setValueFluent sets bit 16 and nulls startValue, so after it each target
                    // gets the end value rather than the current one.
                    if (source.hasRepeat())
                        for (final TweenTarget t : ts)
                            t.property.setEnd(source.getEndValue());
                    else
                        for (final TweenTarget t : ts)
                            t.property.setCurrent(source.getCurrentValue());
                    valuesChanged = true;
                }
                // Uses a non-short-circuit or; pushing new values counts as a forced update even
                // when p equals the stored progress.
                boolean changed = force | valuesChanged;
                if (changed || this.progress != p) {
                    if (hasFlag(32)) {
                        setFlag2(32, false);
                        FlingController.isRunning(this);
                        TweenTarget[] ts = targets;
                        for (final TweenTarget t : ts) t.refresh();
                    }
                    if (repeatMode2 != 0 && !FlingController.isActive(this)) {
                        if (FlingController.isRunning(this)) {
                            if (repeatMode2 != 3 && repeatMode2 == 4) {
                            }
                        } else if (repeatMode2 != 2) {
                            int repeat = repeatMode2;
                        }
                    }
                    interpolator.interpolate(p);
                    boolean anyChanged = false;
                    final TweenTarget[] ts = targets;
                    // The loop has no break, so every target is refreshed even after one has
                    // reported a change.
                    for (final TweenTarget t : ts)
                        if (t.refresh()) {
                            anyChanged = true;
                        }
                    // Only a real change in some target reaches Transition.update, which stores p
                    // and notifies listeners; otherwise progress keeps its old value, so the next
                    // call with the same p is still treated as new.
                    if (anyChanged) {
                        super.update(p, changed);
                    } else {
                        updated = false;
                    }
                }
            }
        } else {
            updated = false;
        }
        return updated;
    }

    public String name;

    /**
     * Current value that update pushes when bit 16 is clear; TweenValues.getCurrentValue returns
     * it and setValueFluent resets it to null.
     */
    Object startValue;

    private TweenEase easing;

    /**
     * Bits 1, 2, 4 and 16 start set: values pending, updates locked, bit 4 on for canPause, and
     * end values chosen over current ones; bits 8 and 32 start clear.
     */
    private int flags2 = 0x17; // 10111

    private int stopIndex2 = -1;

    private int repeatMode2 = 0;

    private ValueSource valueSource;

    private void setFlag2(int flag, boolean value) {
        if(value) flags2 |= flag;
        else flags2 &= ~flag;
    }

    /**
     * Reads flags2 only, so every hasFlag check on this object, including those in Transition,
     * TransitionSet and TweenValues, sees these bits and not the Transition flags field that
     * setFlag writes.
     */
    @Override
    final boolean hasFlag(int flag) {
        return (flags2 & flag) != 0;
    }

    /**
     * copyStateInto gives a copy a new array holding the same TweenTarget objects.
     */
    private TweenTarget[] targets;

    /**
     * Does nothing while bit 8 is set; otherwise it locks updates with bit 2 and, when bit 16 is
     * clear, marks values as pending so the current value is pushed once the lock is lifted again.
     */
    private ObjectTween markFinished() {
        if (!hasFlag(8)) {
            setFlag2(2, true);
            if (! hasFlag(16)) setFlag2(1, true);
        }
        return this;
    }

    /**
     * duplicate passes false because copyInto2 then gives the copy a copy of this tween's target.
     */
    private ObjectTween(boolean setChild) {
        super();
        if (setChild)
            setTarget(new ObjectValueTarget());
    }

    private ObjectTween() {
        this(true);
    }

    private ObjectTween copyStateInto(Transition tween) {

        // Fields are set on the copy before super.copyInto2 copies the target and Transition
        // state; name is not carried over, so the copy's toString falls back to the default.
        ObjectTween p = (ObjectTween) tween;
        p.flags2 = flags2;
        p.stopIndex2 = stopIndex2;
        p.easing = easing;
        // The copy gets its own TweenValues, so it reads the copy's values and flags.
        p.valueSource = valueSource != null ? new TweenValues(p) : null;
        p.startValue = startValue;
        if (targets != null) {
            p.targets = Arrays.copyOf(targets, targets.length);
        }
        // Copies the target and the base state, including Transition's flags.
        super.copyInto2(tween);
        return p;
    }

    private void resetTargets(){
        if (targets != null) {
            for (TweenTarget t : targets)
                t.refresh();
        }
    }

    @Override
    public final String toString() {
        return name != null ? name : super.toString();
    }

    private ObjectTween duplicate() {
        return copyStateInto(new ObjectTween(false));
    }

    @Override
    public final TweenBuilder setTargetFluent(Object targetValue) {
        // Compares by reference, so an equal but distinct start value still counts as new. A
        // change unlocks updates (bit 2) and sets bits 8 and 1 (9), so the next update pushes this
        // start value to every target property.
        if (target.getStartValue() != targetValue) {
            setFlag2(2, false);
            setFlag2(9, true);
            super.setTargetFluent(targetValue);
        }
        return this;
    }

    @Override
    public final TweenBuilder setValueFluent(Object targetValue) {
        // Runs when the end value changes by reference or while bit 16 is clear. It drops
        // startValue and sets bits 16 and 1 (17), so the next update pushes end values; unlike
        // setTargetFluent it leaves the lock bit 2 as it is.
        if (target.getEndValue() != targetValue || !hasFlag(16)) {
            startValue = null;
            setFlag2(17, true);
            super.setValueFluent(targetValue);
        }
        return this;
    }

    @Override
    public final TweenBuilder setInterpolatorFluent(Interpolator interpolator) {
        super.setInterpolatorFluent(interpolator);
        return this;
    }

    @Override
    protected final TweenBuilder copyInto2(Transition tween) {
        return copyStateInto(tween);
    }

    @Override
    public final TweenBuilder addListenerFluent(TransitionListener listener) {
        super.addListenerFluent(listener);
        return this;
    }

    @Override
    public final Transition setInterpolatorValue(Interpolator interpolator) {
        // The Transition-typed entry points below call the matching TweenBuilder method on super,
        // which then runs the Transition logic; for example setPaused(true) takes the same steps
        // as setAutoReverseBuilder(true).
        super.setInterpolatorFluent(interpolator);
        return this;
    }

    @Override
    protected final Transition copyInto(Transition tween) {
        return copyStateInto(tween);
    }

    @Override
    public final Transition addListener(TransitionListener listener) {
        super.addListenerFluent(listener);
        return this;
    }

    @Override
    public final TweenBuilder setDelayBuilder(int stopIndex) {
        super.setDelayBuilder(stopIndex);
        return this;
    }

    @Override
    public final TweenBuilder setAutoReverseBuilder(boolean paused) {
        super.setAutoReverseBuilder(paused);
        return this;
    }

    @Override
    public final TweenBuilder setRepeatCountBuilder(int repeatCount) {
        super.setRepeatCountBuilder(repeatCount);
        return this;
    }

    @Override
    public final TweenBuilder setFillBuilder(boolean reversed) {
        super.setFillBuilder(reversed);
        return this;
    }

    @Override
    public final Object clone() {
        // clone, copy and copyBuilderFresh all return a fresh duplicate.
        return duplicate();
    }

    @Override
    public final Transition setPaused(boolean paused) {
        super.setAutoReverseBuilder(paused);
        return this;
    }

    @Override
    public final TweenBuilder finishNowFresh() {
        super.finishNowFresh();
        return this;
    }

    @Override
    public final TweenBuilder setStartDelayBuilder(int defaultStopMode) {
        super.setStartDelayBuilder(defaultStopMode);
        return this;
    }

    @Override
    public final Transition setReversed(boolean reversed) {
        super.setFillBuilder(reversed);
        return this;
    }

    @Override
    public final TweenBuilder reverseFresh() {
        super.reverseFresh();
        return this;
    }

    @Override
    public final TweenBuilder setTimeScaleBuilder(int mode) {
        super.setTimeScaleBuilder(mode);
        return this;
    }

    @Override
    public final Transition setStopIndex(int stopIndex) {
        super.setDelayBuilder(stopIndex);
        return this;
    }

    @Override
    public final TweenBuilder copyBuilderFresh() {
        return duplicate();
    }

    @Override
    public final Transition reversedCopy() {
        // Returns this same tween after markFinished, not a new copy.
        return markFinished();
    }

    @Override
    public final Transition setRepeatMode(int repeatMode) {
        super.setRepeatCountBuilder(repeatMode);
        return this;
    }

    @Override
    public final Transition copy() {
        return duplicate();
    }

    @Override
    public final Transition setDefaultStopMode(int defaultStopMode) {
        super.setStartDelayBuilder(defaultStopMode);
        return this;
    }

    @Override
    public final Transition finishNow() {
        super.finishNowFresh();
        return this;
    }

    @Override
    public final Transition finishTo(int mode) {
        super.setTimeScaleBuilder(mode);
        return this;
    }

    @Override
    public final Transition reverse() {
        super.reverseFresh();
        return this;
    }

}
