/*
 * Groups transitions under one root. setChildren turns each child into a non-root, records this
 * set as its owner and pushes down the set's stopIndex and interpolator unless the child set its
 * own. Event callbacks, computeOffset, saveTimes and setStartOffset walk the children before or
 * after they act on the set itself. ordering 1 lays children end to end in saveTimes; any other
 * value runs them together and takes the longest end.
 */
package com.tool.ui.flux.animation;

import com.tool.ui.flux.animation.easing.Interpolator;

import java.util.ArrayList;

/**
 * A group of transitions that run one after another or side by side.
 */
public final class TransitionSet extends Transition {

    Transition[] children;
    int ordering = 0;

    @Override
    public final Transition setInterpolatorValue(Interpolator interpolator) {
        super.setInterpolatorValue(interpolator);
        return this;
    }

    @Override
    protected final Transition copyInto(Transition group) {
        return copyChildrenInto(group);
    }

    @Override
    public final Transition addListener(TransitionListener listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public final Object clone() {
        return copyAll();
    }

    @Override
    public final Transition setPaused(boolean paused) {
        super.setPaused(paused);
        return this;
    }

    @Override
    public final Transition setReversed(boolean reversed) {
        super.setReversed(reversed);
        return this;
    }

    @Override
    public final Transition setStopIndex(int stopIndex) {
        super.setStopIndex(stopIndex);
        return this;
    }

    @Override
    public final Transition reversedCopy() {
        // Calls reversedCopy on each child in place and returns this set, not a copy.
        for (Transition g : children) {
            g.reversedCopy();
        }
        return this;
    }

    @Override
    public final Transition setRepeatMode(int repeatMode) {
        super.setRepeatMode(repeatMode);
        return this;
    }

    @Override
    public final Transition copy() {
        return copyAll();
    }

    @Override
    public final Transition setDefaultStopMode(int defaultStopMode) {
        super.setDefaultStopMode(defaultStopMode);
        return this;
    }

    @Override
    public final Transition finishNow() {
        super.finishNow();
        return this;
    }

    @Override
    public final Transition finishTo(int mode) {
        super.finishTo(mode);
        return this;
    }

    @Override
    public final Transition reverse() {
        super.reverse();
        return this;
    }

    public static TransitionSet of(Transition... transitions) {
        return new TransitionSet().setChildren(transitions);
    }

    public TransitionSet() {
        super();
        // -1 here means no default, so computeOffset passes -1 on and each child resolves it to
        // its own defaultStopMode.
        defaultStopMode = -1;
    }

    private TransitionSet setChildren(Transition... list) {
        checkNotPlaying(this);
        // detach the current children first
        if (children != null) {
            // Reaches the controller through parentOf, which throws "Not root transition." when
            // this set is itself a child.
            super.setPaused(false);
            checkNotPlaying(this);
            boolean bound = parent != null;
            if (children != null && children.length > 0) {
                for (Transition g : children) {
                    // Old children become roots again and, if this set has a controller, are
                    // attached to none.
                    g.owner = null;
                    g.setFlag(2, true);
                    if (bound)
                        FlingController.attach(g, null);
                }
                FlingController.isRunning(this);
            }
        }
        if (list.length > 0) {
            ArrayList<Transition> children0 = new ArrayList<Transition>(list.length);
            int stopIndex = this.stopIndex;
            Interpolator interpolator = this.interpolator;
            boolean s = stopIndex != -1, p = interpolator != null;
            for (Transition g : list) {
                // Null entries are skipped, so children can end up shorter than list.
                if (null != g) {
                    children0.add(g);
                    checkNotPlaying(g);
                    g.owner = this;
                    g.setFlag(2, false);
                    // A child that set its own stopIndex (flag 4) or interpolator (flag 8) keeps
                    // it; otherwise it takes the set's value when the set has one.
                    if (!g.hasFlag(4) && s)
                        g.onStopIndexChanged(stopIndex, false);
                    if (!g.hasFlag(8) && p) {
                        g.onInterpolatorChanged(interpolator, false);
                    }
                }
            }
            children = new Transition[children0.size()];
            children0.toArray(children);
        }
        FlingController.isRunning(this);
        return this;
    }

    private TransitionSet copyAll() {
        return copyChildrenInto(new TransitionSet());
    }

    @Override
    protected final void computeOffset(int mode) {
        if(mode == -1) mode = defaultStopMode;
        for (Transition g : children) g.computeOffset(mode);
    }

    @Override
    protected final void onStart() {
        // Children receive each event before the set's own listeners.
        for (Transition g : children) g.onStart();
        super.onStart();
    }

    @Override
    protected final void onEnd() {
        for (Transition g : children) g.onEnd();
        super.onEnd();
    }

    @Override
    protected final void onReverse() {
        for (Transition g : children) g.onReverse();
        super.onReverse();
    }

    @Override
    protected final void onPause(boolean pause) {
        for (Transition g : children) g.onPause(pause);
        super.onPause(pause);
    }

    @Override
    protected final void onRepeat() {
        for (Transition g : children) g.onRepeat();
        super.onRepeat();
    }

    @Override
    protected final void onCancel() {
        for (Transition g : children) g.onCancel();
        super.onCancel();
    }

    @Override
    protected final void onStopIndexChanged(int stopIndex, boolean local){
        // Children get intern true, so their snapshot startIndex is cleared, while the set passes
        // its own local flag through unchanged.
        for (Transition g : children) {
            if(!g.hasFlag(4))
                g.onStopIndexChanged(stopIndex, true);
        }
        super.onStopIndexChanged(stopIndex, local);
    }

    @Override
    protected final void onInterpolatorChanged(Interpolator interpolator, boolean local) {
        for (Transition g : children) {
            if(!g.hasFlag(8))
                g.onInterpolatorChanged(interpolator, true);
        }
        super.onInterpolatorChanged(interpolator, local);
    }

    @Override
    protected final void saveTimes() {
        // Children compute their own times first because the layout below reads their startTime
        // and endTime.
        for(Transition g : children) {
            g.saveTimes();
        }
        // Example with children of (repeatMode, stopIndex) (0, 300) and (100, 200): in sequence
        // they start at 0 and 400 and the set ends at 600; side by side the set ends at max(300,
        // 300) = 300.
        int endTime = 0;
        if(ordering == 1) {
            // children run one after another
            for (Transition g : children) {
                int startTime = g.startTime = endTime + g.repeatMode;
                endTime = startTime + g.endTime;
            }
        } else {
            // children run side by side; the longest one sets the end
            for (Transition g : children) {
                endTime = Math.max(endTime, g.startTime + g.endTime);
            }
        }
        this.endTime = endTime;
        this.startTime = repeatMode;
    }

    @Override
    protected final void setStartOffset(int offset) {
        super.setStartOffset(offset);
        for (Transition g : children) {
            g.setStartOffset(this.offset);
        }
    }

    private TransitionSet copyChildrenInto(Transition group) {
        // Base settings are copied first; each child is then copied through copy() and attached by
        // setChildren, which applies the inherited stopIndex and interpolator again.
        super.copyInto(group);
        TransitionSet groupTween = (TransitionSet) group;
        groupTween.ordering = ordering;
        Transition[] children = new Transition[this.children.length];
        int i = 0;
        for (Transition v : this.children) {
            children[i++] = v.copy();
        }
        groupTween.setChildren(children);
        return groupTween;
    }

    @Override
    protected final boolean isLeaf() {
        return true;
    }

    public final TransitionSet getParentTree() {
        // getParentTree runs reverse, reverseSet runs finishNow and setStopIndexSet runs
        // setStopIndex, and each returns this set.
        super.reverse();
        return this;
    }

    public final TransitionSet reverseSet() {
        super.finishNow();
        return this;
    }

    public final TransitionSet setStopIndexSet(int stopIndex) {
        super.setStopIndex(stopIndex);
        return this;
    }

}
