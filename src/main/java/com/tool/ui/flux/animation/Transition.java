/*
 * Holds the timing, interpolator, listener and flag state shared by single tweens and groups, and
 * turns a time value into a clamped 0 to 1 progress that update stores and reports to listeners.
 * Playback requests such as reverse, setPaused and finishTo are handed to a FlingController, which
 * only a root transition (flag 2) may own and which parentOf creates on first use. Flag bits
 * record an explicit stopIndex (4) or interpolator (8), a pending forced update (16) and whether
 * time has passed endTime (32). copyInto carries the settings, the listeners, the snapshot and,
 * for a bound root, the controller over to another instance.
 */
package com.tool.ui.flux.animation;

import com.tool.ui.flux.animation.easing.Easing;
import com.tool.ui.flux.animation.easing.Interpolator;

/**
 * Base class of tweens and transition sets.
 */
public abstract class Transition {

    protected int startTime;
    protected int endTime;
    protected int offset;
    protected Interpolator interpolator;
    protected float progress;

    /**
     * saveTimes copies it into startTime, and a sequential TransitionSet adds it before the child
     * starts.
     */
    protected int repeatMode = 0;

    /**
     * Stays -1 until set; saveTimes copies it into endTime, which updateTime divides by.
     */
    protected int stopIndex = -1;
    protected int defaultStopMode = 0;
    protected int currentTime;

    protected TransitionSnapshot snapshot;

    /**
     * Starts with bits 1 and 2 set, so a new transition is a root.
     */
    private int flags = 0x0000003;

    @Override
    public Object clone() {
        return copy();
    }

    public Transition reverse() {
        return setReversed(true);
    }

    public Transition setReversed(boolean reversed) {
        parentOf(this).start(reversed);
        return this;
    }

    public Transition finishNow() {
        return finishTo(defaultStopMode);
    }

    public Transition finishTo(int mode) {
        // Requires a root; when no controller exists yet, nothing more happens.
        checkRoot(this);
        if (parent != null)
            parent.stop(mode, true, true);
        return this;
    }

    public Transition setPaused(boolean paused) {
        parentOf(this).setReversed(paused);
        return this;
    }

    private int parentRange() {
        return parent != null ? parent.range : 0;
    }

    public Transition copy() {
        return null;
    }

    public Transition reversedCopy() {
        return this;
    }

    public Transition setDefaultStopMode(int defaultStopMode) {
        // -1 is refused here because computeOffset treats it as "use the default".
        if(defaultStopMode == -1)
            throw new RuntimeException("can't set the default stop mode unspecified.");
        this.defaultStopMode = defaultStopMode;
        return this;
    }

    public Transition setRepeatMode(int repeatMode0) {
        RangeChecks.requireNonNegative(repeatMode0);
        // Resets snapshot.stopIndex to -1; setRepeatIndex then notifies the controller only when
        // the value really changes.
        if(snapshot != null)
            snapshot.stopIndex = -1;
        setRepeatIndex(repeatMode0);
        return this;
    }

    protected final void setRepeatIndex(int index) {
        if(repeatMode != index){
            int old = repeatMode;
            repeatMode = index;
            FlingController.flingFrom(this, 1, old);
        }
    }

    public Transition setStopIndex(int stopIndex0) {
        RangeChecks.requireNonNegative(stopIndex0);
        if(snapshot != null)
            snapshot.startIndex = -1;
        // Flag 4 is set even when the value is unchanged, which stops a parent TransitionSet from
        // overriding this stopIndex later.
        setFlag(4, true);
        if(stopIndex != stopIndex0) onStopIndexChanged(stopIndex0, false);
        return this;
    }

    protected void onStopIndexChanged(int index, boolean intern) {
        // intern is true when a parent set pushes the value down; only then is the snapshot field
        // cleared here.
        if(intern && snapshot != null) {
            snapshot.startIndex = -1;
        }
        stopIndex = index;
    }

    private ListenerList listeners;

    public Transition addListener(TransitionListener listener) {
        if(listener != null){
            // A null listener is ignored, and the list is made on the first add.
            if (listeners == null) {
                listeners = new ListenerList();
            }
            listeners.add(listener);
        }
        return this;
    }

    public Transition setInterpolatorValue(Interpolator interpolator0) {
        if(snapshot != null)
            snapshot.interpolator = null;
        // Null selects Easing.DEFAULT; flag 8 then keeps a parent set from replacing it, and the
        // change is applied only when the instance differs by reference.
        if(interpolator0 == null) interpolator0 = Easing.DEFAULT;
        setFlag(8, true);
        if(interpolator0 != interpolator) onInterpolatorChanged(interpolator0, false);
        return this;
    }

    protected void onInterpolatorChanged(Interpolator interpolator, boolean local) {
        if(local && snapshot != null) {
            snapshot.interpolator = null;
        }
        this.interpolator = interpolator;
    }

    // Events

    protected void onStart() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (TransitionListener listener : (Iterable<TransitionListener>) list.items)
                    listener.onTransitionStart(this);
            }
        }
    }

    protected void onPause(boolean pause) {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (TransitionListener listener : (Iterable<TransitionListener>) list.items)
                    listener.onTransitionPause(pause);
            }
        }
    }

    protected void onEnd() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (Object listener : list.items) {
                }
            }
        }
    }

    protected void onReverse() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (Object listener : list.items) {
                }
            }
        }
    }

    protected void onRepeat() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (Object listener : list.items) {
                }
            }
        }
    }

    protected void onCancel() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (Object listener : list.items) {
                }
            }
        }
    }

    protected final void onFinish() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (Object listener : list.items) {
                }
            }
        }
    }

    protected final void onComplete() {
        if (listeners != null) {
            ListenerList list = listeners;
            if (list.items != null) {
                for (Object listener : list.items) {
                }
            }
        }
    }

    /**
     * Calls onTransitionEnd on each listener whenever progress changes or force is set, and
     * returns true in every case.
     */
    protected boolean update(float p, boolean force) {
        if(force || progress != p) {
            progress = p;
            if (listeners != null) {
                ListenerList list = listeners;
                if (list.items != null) {
                    for (TransitionListener listener : (Iterable<TransitionListener>) list.items)
                        listener.onTransitionEnd(this);
                }
            }
        }
        return true;
    }

    final boolean updateTime(final int time) {
        // A repeated time is skipped unless computeOffset set flag 16; the flag is consumed here,
        // so only one repeat is forced.
        if (currentTime == time) {
            boolean prop = hasFlag(16);
            if(prop)
                setFlag(16, false);
            if(!prop) {
                return true;
            }
        }
        currentTime = time;
        setFlag(32, time > endTime);
        // time below 0 gives 0 first, then endTime 0 gives 1, else time / endTime clamped; for
        // example endTime 400 with time 100 gives 0.25, and time 500 gives 1 with flag 32 set.
        return update(
                time < 0 ? 0f : endTime == 0 ? 1f : Math.min(1f, Math.max(0f, (float) time / endTime)), false
        );
    }

    protected void computeOffset(int stopMode) {
        // -1 falls back to the default stop mode
        if(stopMode == -1) {
            // A default of -1, as a new TransitionSet has, falls back further to mode 0, which
            // leaves currentTime unchanged.
            stopMode = defaultStopMode;
            if(stopMode == -1)
                stopMode = 0;
        }
        float oldTime = currentTime;
        // Example for mode 4: parent range 1000 and offset 200 give currentTime 800; modes 1 and 2
        // choose between the range and 0 by FlingController.isRunning, and without a parent the
        // range is 0.
        switch (stopMode) {
            case 1:
                currentTime = (FlingController.isRunning(this) ? parentRange() : 0) - offset;
                break;
            case 2:
                currentTime = (FlingController.isRunning(this) ? 0 : parentRange()) - offset;
                break;
            case 3:    // at start
                currentTime = -offset;
                break;
            case 4:    // at end
                currentTime = parentRange() - offset;
                break;
            default:
                break;
        }
        // Flag 16 makes the next updateTime run update even when it gets the same time.
        if (oldTime != currentTime) {
            setFlag(16, true);
        }
    }

    protected void saveTimes() {
        endTime = stopIndex;
        startTime = repeatMode;
    }

    protected void setStartOffset(int offset) {
        // offset adds startTime; for example startTime 50 with offset 100 gives 150.
        this.offset = this.startTime + offset;
    }

    protected void onAttach() {

    }

    protected boolean canPause() {
        return false;
    }

    protected Transition copyInto(Transition target) {
        // startTime, endTime, offset, progress and currentTime are not copied; the snapshot is
        // copied into a new object, so edits to one leave the other alone.
        target.flags = flags;
        target.stopIndex = stopIndex;
        target.repeatMode = repeatMode;
        target.interpolator = interpolator;
        target.defaultStopMode = defaultStopMode;
        target.listeners = listeners != null ? listeners.copy() : null;
        if (snapshot != null) {
            TransitionSnapshot n = snapshot;
            TransitionSnapshot h1 = new TransitionSnapshot();
            h1.startIndex = n.startIndex;
            h1.stopIndex = n.stopIndex;
            h1.interpolator = n.interpolator;
            target.snapshot = h1;
        }
        // Only a root that already has a controller passes a controller copy, built with
        // FlingController(target), to the target.
        if (hasFlag(2) && parent != null) {
            target.parent = parent.copyTo(new FlingController(target));
        }
        return target;
    }

    protected boolean isLeaf() {
        return false;
    }

    private static void checkRoot(Transition transition) {
        if(! transition.hasFlag(2))
        throw new RuntimeException("Not root transition.");
    }

    FlingController parent;

    /**
     * The new controller is not assigned here; the method returns whatever transition.parent holds
     * after the constructor runs.
     */
    private static FlingController parentOf(Transition transition) {
        checkRoot(transition);
        if (transition.parent == null)
            new FlingController(transition);
        return transition.parent;
    }

    protected static void checkNotPlaying(Transition transition) {
        if (FlingController.isActive(transition))
            throw new RuntimeException("Unsupported operation when playing");
    }

    final void setFlag(int flag, boolean value) {
        if (value) flags |= flag;
        else flags &= ~flag;
    }

    boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * TransitionSet.setChildren sets it to the set holding this child and clears it when the child
     * is detached.
     */
    TransitionSet owner;

}
