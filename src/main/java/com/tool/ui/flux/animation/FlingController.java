/*
 * Advances a tree of Transition nodes through time, one frame at a time. The constructor binds the
 * tree to this controller. start() flattens the tree into the children array, measures the total
 * range from the root, places every node at its offset and registers with the per-thread
 * FrameDispatcher, which then calls update() with each frame time. update() turns the elapsed
 * milliseconds into a delta, negated while the direction bit is set, and trims it at the next snap
 * point; computeState() then moves each node and fires its boundary callbacks. The static helpers
 * re-align currentTime along the owner chain when a running tree is edited.
 */
package com.tool.ui.flux.animation;

import android.os.SystemClock;

import com.tool.ui.flux.DispatcherHolder;
import com.tool.ui.flux.FluxListener;
import com.tool.ui.flux.animation.easing.Easing;
import com.tool.ui.flux.animation.easing.Interpolator;
import com.tool.util.IntList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Each controller owns one root tree. Its progress lives in the state field, a bit set of flags,
 * and the currentTime of every node.
 */
final class FlingController {

    /**
     * Whenever the shared dispatcher reports a change, this drops every controller queued in the
     * calling thread's FrameDispatcher.
     */
    private static final FluxListener frameCallback = new FluxListener() {
        @Override
        public final void onChanged() {
            FrameDispatcher.getInstance().clear();
        }
    };

    static {
        // Registered once, when the class is loaded, so a single listener serves every controller.
        DispatcherHolder.getDispatcher().addListener(frameCallback);
    }

    /**
     * IDLE holds after construction or stop(). RUNNING holds while frames arrive. PAUSED holds
     * after update() halted on a snap point, and start() resumes from there.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_PAUSED = 3;

    // results of computeState
    private static final int STEP_MOVED = 1;
    /**
     * At least one node moved, and every node whose isLeaf() is false reached endTime (or 0 when
     * reversed).
     */
    private static final int STEP_FINISHED = 2;
    /**
     * No updateTime call reported movement, so update() stops with cancel and complete both set.
     */
    private static final int STEP_STALLED = 3;

    private int state = STATE_IDLE;

    protected final Transition root;
    /**
     * Flattened breadth-first copy of the tree, root first, built by collectNodes() and re-sorted
     * with byPosition during play.
     */
    private Transition[] children;
    /**
     * Snap point at which the current run must halt, chosen by updateTarget(). It is only read
     * when snapPoints is non-null.
     */
    private int position;

    /**
     * A value of -1 means no frame has been seen yet, so the next update() counts as a first frame
     * with a zero delta.
     */
    private long lastFrameTime = -1;
    /**
     * Upper bound of controller time, root.startTime + root.endTime, recomputed by
     * refreshBounds().
     */
    protected int range = 0;

    /**
     * Mode 1 flips direction on each repeat, giving ping-pong playback. Any other value restarts
     * from the beginning.
     */
    private int mode = 0;
    /**
     * A value of -1 repeats forever; any other value stops once repeatCount reaches it.
     */
    private int repeatLimit = 0;
    private int repeatCount = 0;

    /**
     * Must be sorted ascending, because updateTarget() looks positions up with
     * Arrays.binarySearch.
     */
    private int[] snapPoints;

    /**
     * Starts dirty, so the first start() collects the nodes and measures bounds.
     */
    private int flags = FLAG_DIRTY_BOUNDS | FLAG_DIRTY_NODES | FLAG_CAN_PAUSE;

    /**
     * Set while registered with FrameDispatcher. setScheduled() checks it so the controller is
     * never queued twice.
     */
    private static final int FLAG_SCHEDULED = 1;
    /**
     * Direction bit: while it is set, update() negates the frame delta and every boundary test
     * runs backwards.
     */
    private static final int FLAG_PAUSED = 1 << 1;
    /**
     * While set, a plain stop() only marks a pause as pending, and the real stop happens at the
     * next update().
     */
    private static final int FLAG_CAN_PAUSE = 1 << 2;
    /**
     * Pending stop, carried out at the start of the next update().
     */
    private static final int FLAG_PAUSE_PENDING = 1 << 3;
    /**
     * Forces refreshBounds() to recompute range.
     */
    private static final int FLAG_DIRTY_BOUNDS = 1 << 4;
    /**
     * Forces collectNodes() to rebuild children.
     */
    private static final int FLAG_DIRTY_NODES = 1 << 5;

    public FlingController(Transition root) {
        this.root = root;
        attach(root, this);
    }

    /**
     * Copies the repeat settings, mode, snap points and the pausable and direction bits. The
     * recipient holds the same snapPoints array object; state, timing and nodes are not copied.
     */
    public final FlingController copyTo(FlingController recipient) {
        recipient.repeatCount = this.repeatCount;
        recipient.repeatLimit = this.repeatLimit;
        recipient.mode = this.mode;
        recipient.snapPoints = this.snapPoints;
        recipient.setFlag(FLAG_CAN_PAUSE, this.hasFlag(FLAG_CAN_PAUSE));
        recipient.setFlag(FLAG_PAUSED, this.hasFlag(FLAG_PAUSED));
        return recipient;
    }

    /**
     * Does nothing while running. From PAUSED it resumes toward the next snap point. From IDLE it
     * sets everything up; when async is false it also runs the first frame synchronously.
     */
    public final void start(boolean async) {
        switch (state) {
            case STATE_RUNNING:
                break;

            case STATE_PAUSED:
                if (state == STATE_PAUSED) {
                    state = STATE_RUNNING;
                    setScheduled(true, false);
                    // Restarting the clock here keeps the time spent paused out of the next
                    // frame's delta.
                    lastFrameTime = SystemClock.uptimeMillis();
                    // Picks the next snap point beyond the root's current time, since the current
                    // one was just reached.
                    updateTarget();
                    root.onReverse();
                }
                break;

            case STATE_IDLE:
            default:
                lastFrameTime = -1;
                repeatCount = 0;

                // The order matters: resetPositions() iterates children, and moveChildren() below
                // needs the range that refreshBounds() sets.
                collectNodes();
                refreshBounds();
                // Integer.MIN_VALUE marks a node as not yet positioned. resolveOffsets() tests it
                // on the root to decide whether to restore times or reset them afterwards.
                resetPositions();

                root.onStart();
                resolveOffsets(false);

                // Places nodes that have not started (negative time) first, so callbacks fire in
                // byPosition order.
                Arrays.sort(children, byPosition);

                // When reversed, every node starts at the end of range; otherwise at controller
                // time 0.
                moveChildren(hasFlag(FLAG_PAUSED) ? range : 0);
                updateTarget();

                state = STATE_RUNNING;
                // With async, the controller goes to the dispatcher's pending list and its first
                // update comes a frame later. Otherwise it joins the active list and is also
                // updated below.
                setScheduled(true, async);

                if (!async) {
                    update(SystemClock.uptimeMillis());
                }
                break;
        }
    }

    /**
     * Calls onAttach on every pausable node, grouped by ascending offset, after moving the whole
     * tree to that offset's moment. It then restores the saved times, or clears them if the root
     * was unpositioned. For example, offsets 0, 0 and 300 take two passes: moveChildren(0) with
     * two onAttach calls, then moveChildren(300) with one.
     */
    private void resolveOffsets(boolean reversed) {
        if (children != null) {
            if (reversed) {
                // Only resetTarget() passes true.
                root.reversedCopy();
            }

            Transition[] temp = null;
            int nodeCount = 0;

            for (Transition node : children) {
                if (node.canPause()) {
                    // The buffer is allocated only once at least one node qualifies.
                    if (temp == null) temp = new Transition[children.length];
                    temp[nodeCount++] = node;
                }
            }

            if (nodeCount > 0) {
                if (nodeCount > 1) {
                    Arrays.sort(temp, 0, nodeCount, byOffset);
                }

                int[] tempTimes = null;

                // Times are saved only when the root has already been positioned, meaning it is
                // not the MIN_VALUE marker.
                if (root.currentTime != Integer.MIN_VALUE) {
                    tempTimes = new int[children.length];
                    for (int i = 0; i < children.length; i++) tempTimes[i] = children[i].currentTime;
                }

                // each pass handles all nodes sharing the same offset
                for (int i = 0; i < nodeCount; ) {
                    if (!temp[i].isLeaf()) {
                        if (((ObjectTween) temp[i]).name != null) {
                        }
                    }

                    int offset = temp[i].offset;
                    // Each node with flag bit 1 is placed as it would stand at this offset's
                    // moment, so onAttach sees the tree as it is then.
                    moveChildren(offset);

                    while (i < nodeCount && temp[i].offset == offset) temp[i++].onAttach();
                }

                if (tempTimes != null) {
                    for (int i = 0; i < children.length; i++) children[i].updateTime(tempTimes[i]);
                }
                else {
                    // The nodes were unpositioned before, so they return to the MIN_VALUE marker.
                    resetPositions();
                }
            }
        }
    }

    private void resetPositions() {
        for (Transition node : children) node.currentTime = Integer.MIN_VALUE;
    }

    /**
     * Converts controller time into node time, position - offset, for nodes with flag bit 1. For
     * example, position 500 with offset 200 gives 300.
     */
    private void moveChildren(int position) {
        for (Transition node : children) {
            if (node.hasFlag(1)) node.updateTime(position - node.offset);
        }
    }

    /**
     * Called once per frame. For example, lastFrameTime 1000 and frameTime 1016 give a delta of
     * 16, or -16 when reversed.
     */
    public final void update(long frameTime) {
        // Carries out a stop that stop() deferred, before any movement.
        if (hasFlag(FLAG_PAUSE_PENDING)) {
            stop(root.defaultStopMode, false, false);
            return;
        }

        boolean reversed = hasFlag(FLAG_PAUSED);

        int delta = 0;
        boolean hasSnapPoints = false;

        boolean firstFrame = lastFrameTime == -1;
        if (!firstFrame) {
            delta = (int) (frameTime - lastFrameTime);
            if (reversed) delta = -delta;
        }
        lastFrameTime = frameTime;

        // snapDelta is the root time after this step. If it reaches or passes the target in the
        // direction of travel, the delta is trimmed to land exactly on it. Forward: root 90, delta
        // 16, target 100 gives 106, so delta becomes 10. Reversed: root 110, delta -16 gives 94;
        // (94 > 100) ^ true holds, so delta becomes -10.
        if (snapPoints != null) {
            int snapDelta = root.currentTime + delta;

            if (snapDelta == position || (snapDelta > position) ^ reversed) {
                hasSnapPoints = true;
                delta -= snapDelta - position;
            }
        }

        int diff = computeState(delta, firstFrame);

        // Landing on a snap point with some movement halts the controller. A stalled step instead
        // falls through to the stop below.
        if (hasSnapPoints && diff != STEP_STALLED) {
            if (state == STATE_RUNNING) {
                state = STATE_PAUSED;
                setScheduled(false, false);
                root.onEnd();
            }
        }
        else {
            switch (diff) {
                case STEP_FINISHED:
                    // With repeatLimit 2, the first finish raises repeatCount to 1 and the second
                    // to 2; the third finish sees 2 >= 2 and stops, so playback runs three times.
                    if (repeatLimit != -1 && repeatCount >= repeatLimit) {
                        stop(root.defaultStopMode, false, false);
                    }
                    else {
                        // Flipping direction keeps the current times. A restart clears them, so
                        // the next first frame clamps each node to -offset, its starting point.
                        if (mode == 1) setReversed(!hasFlag(FLAG_PAUSED));
                        else {
                            lastFrameTime = -1;
                            resetPositions();
                        }

                        root.onRepeat();
                        repeatCount++;
                    }
                    break;

                case STEP_STALLED:
                    // Passing cancel and complete bypasses the pause-pending path, so the stop
                    // takes effect at once.
                    stop(root.defaultStopMode, true, true);
                    break;

                case STEP_MOVED:
                default:
                    break;
            }
        }
    }

    /**
     * Moves every node with flag bit 1 by delta, clamped to its window, and fires callbacks when
     * it crosses 0 or endTime. It returns one of the STEP_ results.
     */
    private int computeState(int delta, boolean firstFrame) {
        if (children.length > 1) {
            boolean move = false;

            for (Transition node : children) {
                if (node.hasFlag(1)) {
                    int pos = node.currentTime;
                    int endTime = node.endTime;

                    move |= ((pos + delta >= 0) ^ (pos < 0)) ||
                            ((pos > endTime) ^ (pos <= endTime));
                }
            }

            // The second clause of the test holds for any pos, so children are re-sorted whenever
            // at least one node carries flag bit 1.
            if (move) Arrays.sort(children, byPosition);
        }

        final boolean reversed = hasFlag(FLAG_PAUSED);
        int startOffset;
        int tailOffset;
        int pos;
        int cachedPos;
        int endTime;
        int helper;
        int newPosition;
        boolean moved = false;
        boolean completed = true;

        for (Transition node : children) {
            if (!node.hasFlag(1)) continue;

            helper = range;
            endTime = node.endTime;
            cachedPos = pos = node.currentTime;
            startOffset = -node.offset;
            // A node's window runs from -offset (controller time 0) to -offset + range.
            tailOffset = startOffset + helper;

            // For example, offset 200 and range 1000 give the window [-200, 800]; pos 790 with
            // delta 16 clamps to 800.
            pos = Math.min(Math.max(pos + delta, startOffset), tailOffset);

            newPosition = pos;

            // The entering edge fires before updateTime: crossing 0 forward calls onFinish, and
            // crossing endTime backward calls onComplete. On a first frame only the position
            // counts, so a node already past the edge fires too.
            if (reversed) {
                if ((firstFrame && pos <= endTime) ||
                    (!firstFrame && cachedPos > endTime && pos <= endTime)) {
                    node.onComplete();
                }
            }
            else if ((firstFrame && pos >= 0) ||
                    (!firstFrame && cachedPos < 0 && pos >= 0)) {
                node.onFinish();
            }

            moved |= node.updateTime(newPosition);

            // The leaving edge fires after updateTime: 0 backward calls onFinish, and endTime
            // forward calls onComplete.
            if (reversed) {
                if ((firstFrame && pos <= 0) ||
                    (!firstFrame && cachedPos > 0 && pos <= 0)) {
                    node.onFinish();
                }
            }
            else if ((firstFrame && pos >= endTime) ||
                    (!firstFrame && cachedPos < endTime && pos >= endTime)) {
                node.onComplete();
            }

            // Nodes whose isLeaf() is true never hold back completion.
            completed &= node.isLeaf() || (reversed ? newPosition <= 0 : newPosition >= endTime);
        }

        return moved ? (completed ? STEP_FINISHED : STEP_MOVED) : STEP_STALLED;
    }

    /**
     * Acts only on a change of the scheduled bit; rightNow is passed on to the dispatcher.
     */
    private void setScheduled(boolean active, boolean rightNow) {
        if (hasFlag(FLAG_SCHEDULED) != active) {
            setFlag(FLAG_SCHEDULED, active);
            if (active) FrameDispatcher.getInstance().enqueue(this, rightNow);
            else FrameDispatcher.getInstance().dequeue(this);
        }
    }

    /**
     * When pausing is allowed and neither cancel nor complete is set, the first call only marks
     * the stop pending. update() calls stop() again, and that call completes it because the
     * pending bit is then set. The sign argument goes to root.computeOffset().
     */
    public final void stop(int sign, boolean cancel, boolean complete) {
        if (state != STATE_IDLE) {
            if (cancel || complete || !hasFlag(FLAG_CAN_PAUSE) || hasFlag(FLAG_PAUSE_PENDING)) {
                setFlag(FLAG_PAUSE_PENDING, false);
                state = STATE_IDLE;
                setScheduled(false, false);

                root.computeOffset(sign);

                for (Transition node : children) {
                    // Re-applies each node's own time after computeOffset() has adjusted the root.
                    if (node.hasFlag(1)) node.updateTime(node.currentTime);
                }

                root.onPause(cancel);
            }
            else {
                setFlag(FLAG_PAUSE_PENDING, true);
            }
        }
    }

    /**
     * Flips the direction bit. On a running controller with no frame yet, this stops it; otherwise
     * it re-aligns eligible groups with their children. Snapshot values are swapped rather than
     * copied, so the next flip restores them. Finally it recomputes the snap target and calls
     * root.onCancel.
     */
    public final void setReversed(boolean reversed) {
        if (hasFlag(FLAG_PAUSED) != reversed) {
            setFlag(FLAG_PAUSED, reversed);
            boolean rollback = true;

            if (state == STATE_RUNNING) {
                if (lastFrameTime == -1) {
                    // Leaving rollback false keeps any pending bit this stop just set.
                    stop(root.defaultStopMode, false, false);
                    rollback = false;
                }
                else {
                    for (Transition node : children) {
                        if (node.isLeaf()) {
                            TransitionSet group = (TransitionSet) node;
                            // Only groups with ordering 0 are realigned, and only when none of
                            // their children reports isLeaf() true.
                            if (group.ordering != 0) continue;

                            for (Transition child : group.children) {
                                if (child.isLeaf()) {
                                    group = null;
                                    break;
                                }
                            }

                            if (group != null) {
                                // The amount the group's own time lags its children, pushed up the
                                // owner chain.
                                int delta = computeGroupOffset(group);
                                if (delta != 0) shiftChain(group, delta);
                            }
                        }
                    }
                }
            }

            if (rollback) setFlag(FLAG_PAUSE_PENDING, false);
            collectNodes();

            for (Transition node : children) {
                TransitionSnapshot snapshot = node.snapshot;

                if (snapshot != null) {
                    // A negative index or a null interpolator means the snapshot holds nothing for
                    // that field.
                    if (snapshot.stopIndex >= 0) {
                        int tmp = node.repeatMode;
                        node.setRepeatIndex(snapshot.stopIndex);
                        snapshot.stopIndex = tmp;
                    }

                    if (snapshot.startIndex >= 0) {
                        int tmp = node.stopIndex;
                        node.onStopIndexChanged(snapshot.startIndex, false);
                        snapshot.startIndex = tmp;
                    }

                    if (snapshot.interpolator != null) {
                        Interpolator tmp = node.interpolator;
                        node.onInterpolatorChanged(snapshot.interpolator, false);
                        snapshot.interpolator = tmp;
                    }
                }
            }

            updateTarget();
            root.onCancel();
        }
    }

    /**
     * Acts only while the controller is not idle and the node is strictly inside (0, endTime).
     * Progress is carried from the node's interpolator to the new one, and the node moves to
     * match. For example, endTime 400, currentTime 200 and new progress 0.25 give round(100) - 200
     * = -100. The node's interpolator field is not changed here.
     */
    public static void applyInterpolation(Transition node, Interpolator interpolator) {
        FlingController controller = node.parent;
        if (controller != null && controller.state != STATE_IDLE) {
            boolean move = node.currentTime > 0 && node.currentTime < node.endTime;

            if (move) {
                node.progress = Easing.compute(node.progress, interpolator, node.interpolator);
                int delta = Math.round(node.progress * node.endTime) - node.currentTime;
                shiftChain(node, delta);
            }
        }
    }

    /**
     * Marks the bounds dirty even when idle. When active, it records every owner's old endTime
     * before refreshBounds(), so propagate() can measure how much each one changed. Direction 1
     * works on the start side using repeatMode, direction 2 on the end side using endTime, and
     * other values stop after the refresh.
     */
    public static void flingFrom(Transition node, int direction, int threshold) {
        FlingController controller = node.parent;
        if (controller != null) {
            controller.setFlag(FLAG_DIRTY_BOUNDS, true);
            if (controller.state == STATE_IDLE) return;

            IntList flags = new IntList();
            Transition parent = node;

            // record the end time of every owner up the chain
            while (parent.owner != null) {
                parent = parent.owner;

                int[] values = flags.values;
                int size = flags.size;
                int[] target;
                if (size == values.length) {
                    // Grows by 12 below size 6, otherwise by half: size 4 becomes 16, size 8
                    // becomes 12.
                    target = new int[(size < 6 ? 12 : size >> 1) + size];
                    System.arraycopy(values, 0, target, 0, size);
                    flags.values = target;
                }
                else {
                    target = values;
                }
                // Index 0 holds the immediate owner and higher indexes move toward the root, the
                // order in which propagate() reads them.
                target[size] = parent.endTime;
                flags.size = size + 1;
            }

            controller.refreshBounds();

            switch (direction) {
                case 1: {
                    int pos = node.currentTime;
                    int delta = node.repeatMode - threshold;
                    // A node within threshold before its start is pulled to -repeatMode if it lies
                    // earlier than that. Further back, inside a sequential owner, it is offset
                    // directly by delta.
                    if (pos > -threshold && pos < 0) {
                        if (node.currentTime < -node.repeatMode) {
                            shiftChain(node, -node.repeatMode - node.currentTime);
                        }
                    }
                    if (pos <= -threshold && (node.owner != null && node.owner.ordering == 1)) {
                        node.currentTime -= delta;
                    }
                    // Pivot 0 means siblings are judged against the node's start.
                    propagate(node, 0, delta, flags);
                }
                break;

                case 2: {
                    int pos = node.currentTime;
                    int delta = node.endTime - threshold;
                    // A node in progress is re-aligned with its progress; past threshold in a
                    // sequential owner, its time is pushed by delta.
                    if (pos > 0 && pos < threshold) {
                        shiftChain(node, Math.round(node.progress * node.endTime) - node.currentTime);
                    }
                    if (pos >= threshold && (node.owner != null && node.owner.ordering == 1)) {
                        node.currentTime += delta;
                    }
                    propagate(node, node.endTime, delta, flags);
                }
                break;
            }
        }
    }

    /**
     * Adds delta to the node. In an owner with ordering 1, it moves every sibling and their
     * subtrees by the same amount. It then repeats on the owner with the shift
     * computeGroupOffset() reports, stopping at the root or when the shift is 0.
     */
    private static void shiftChain(Transition node, int delta) {
        ArrayList<Transition> tmp = null;
        int helper = 0;
        TransitionSet owner = null;

        while (node != null && delta != 0) {
            node.currentTime += delta;
            owner = node.owner;
            if (owner == null) break;

            if (owner.ordering == 1) {
                if (tmp == null) tmp = new ArrayList<>();

                for (Transition child : owner.children) {
                    if (child == node) continue;
                    tmp.add(child);
                }

                moveAll(tmp, delta);
            }

            helper = computeGroupOffset(owner);

            node = owner;
            delta = helper;
        }
    }

    /**
     * Walks up the owners. In an ordering 1 owner, a node at or past pivot shifts the siblings
     * before it by delta. Otherwise the siblings after it shift by -delta and the owner itself
     * does not move. In other owners the shift is the owner's new endTime minus the recorded one.
     * Index i of flags must describe the owner i levels up.
     */
    private static void propagate(Transition node, int pivot, int delta, IntList flags) {
        ArrayList<Transition> tmp = new ArrayList<>();
        int index = 0;
        int helper = 0;

        while (node != null && (delta != 0 || helper != 0)) {
            TransitionSet parent = node.owner;
            if (parent == null) break;
            Transition[] elements = parent.children;
            int nextDelta;

            if (parent.ordering == 1) {
                if (node.currentTime >= pivot) {
                    for (int i = 0; elements[i] != node; i++) tmp.add(elements[i]);

                    moveAll(tmp, delta);
                    nextDelta = delta;
                }
                else {
                    for (int i = elements.length - 1; elements[i] != node; i--) tmp.add(elements[i]);

                    moveAll(tmp, -delta);
                    nextDelta = delta;
                    delta = 0;
                }
            }
            else {
                int endTime = parent.endTime;

                if (index >= flags.size)
                    throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + flags.size);

                nextDelta = endTime - flags.values[index];

                if (nextDelta != 0) {
                    for (Transition child : elements) {
                        if (child.hasFlag(32)) {
                            tmp.add(child);
                            // Children with flag bit 32 move by at least nextDelta, or further if
                            // that is needed to reach their endTime.
                            moveAll(tmp, Math.max(child.endTime - child.currentTime, nextDelta));
                        }
                    }
                }

                delta = computeGroupOffset(parent);
            }

            parent.currentTime += delta;
            pivot = parent.endTime;

            index++;

            node = parent;
            // helper keeps the loop alive for one more level after this owner moved, even when the
            // next delta is 0.
            helper = delta;
            delta = nextDelta;
        }
    }

    /**
     * Returns how far the group's own time must move to line up with its children; an empty group
     * gives 0. With ordering 0 it takes the largest child time + offset when isRunning() reports
     * the direction bit set, and the smallest otherwise. For example, forward children (50, offset
     * 0) and (-100, offset 200) give min(50, 100) = 50, minus a group at 40 with offset 0, which
     * is 10.
     */
    private static int computeGroupOffset(TransitionSet node) {
        int offset = 0;
        if (node.children.length != 0) {
            Transition[] elements = node.children;
            if (node.ordering == 0) {
                if (isRunning(node)) {
                    offset = Integer.MIN_VALUE;
                    for (Transition child : elements) {
                        offset = Math.max(offset, child.currentTime + child.offset);
                    }
                }
                else {
                    offset = Integer.MAX_VALUE;
                    for (Transition child : elements) {
                        offset = Math.min(offset, child.currentTime + child.offset);
                    }
                }
            }
            else {
                Transition first = elements[0];
                // Sequential groups follow the first child until it starts, then the child in
                // progress, then the last child once it is finished.
                if (first.currentTime <= 0) offset = first.currentTime + first.offset;
                else {
                    Transition last = elements[elements.length - 1];
                    // When no child lies within [0, endTime], offset stays 0 before the
                    // subtraction.
                    if (last.currentTime < last.endTime) {
                        for (Transition child : node.children) {
                            if (child.currentTime >= 0 && child.currentTime <= child.endTime) {
                                offset = child.currentTime + child.offset;
                                break;
                            }
                        }
                    }
                    else offset = last.currentTime + last.offset;
                }
            }
            offset -= node.currentTime + node.offset;
        }

        return offset;
    }

    /**
     * Shifts each listed node, and the children of any node whose isLeaf() is true, draining the
     * list depth-first. The list is drained only when delta is non-zero.
     */
    private static void moveAll(ArrayList<Transition> nodes, int delta) {
        if (delta != 0) {
            while (!nodes.isEmpty()) {
                Transition node = nodes.remove(nodes.size() - 1);
                node.currentTime += delta;

                if (node.isLeaf()) {
                    Transition[] tmp = ((TransitionSet) node).children;
                    for (Transition child : tmp) nodes.add(child);
                }
            }
        }
    }

    /**
     * Picks the next snap point in the direction of travel, or range going forward and 0 going
     * back. With snapPoints [100, 300], range 500 and root 200: forward, binarySearch returns -2,
     * giving 300; reversed gives 100. At exactly 300 going forward, no later point exists, so the
     * target is 500.
     */
    private void updateTarget() {
        if (snapPoints != null) {
            int target = Arrays.binarySearch(snapPoints, root.currentTime);

            if (target >= 0) {
                if (hasFlag(FLAG_PAUSED)) position = snapPoints[target] == range ? range : (target > 0 ? snapPoints[target - 1] : 0);
                else position = snapPoints[target] != 0 ? ((target + 1 < snapPoints.length) ? snapPoints[target + 1] : range) : 0;
            }
            else {
                if (hasFlag(FLAG_PAUSED)) position = target < -1 ? snapPoints[-target - 2] : 0;
                else position = target >= -snapPoints.length ? snapPoints[-target - 1] : range;
            }
        }
    }

    /**
     * Takes effect the next time collectNodes() and refreshBounds() run.
     */
    public static void invalidateGroup(TransitionSet group) {
        FlingController controller = group.parent;
        if (controller != null) controller.setFlag(FLAG_DIRTY_BOUNDS | FLAG_DIRTY_NODES, true);
    }

    /**
     * Re-runs offset resolution on the reversed copy, then takes a zero-delta step that is not a
     * first frame, so only real boundary crossings fire callbacks.
     */
    public static void resetTarget(TweenBuilder valueHolder) {
        FlingController controller = valueHolder.parent;
        if (controller != null && controller.state != STATE_IDLE) {
            controller.resolveOffsets(true);
            controller.computeState(0, false);
        }
    }

    /**
     * When start.isLeaf() is true, the whole subtree is walked depth-first; otherwise only start
     * is bound.
     */
    public static void attach(Transition start, FlingController controller) {
        if (start.isLeaf()) {
            ArrayList<Transition> nodes = new ArrayList<>(4);
            nodes.add(start);

            while (!nodes.isEmpty()) {
                Transition node = nodes.remove(nodes.size() - 1);
                node.parent = controller;

                if (node.isLeaf()) {
                    Transition[] tmp = ((TransitionSet) node).children;
                    for (Transition child : tmp) nodes.add(child);
                }
            }
        }
        else {
            start.parent = controller;
        }
    }

    /**
     * Reports the owning controller's direction bit, or false when the node has no controller.
     */
    public static boolean isRunning(Transition node) {
        return node.parent != null && node.parent.hasFlag(FLAG_PAUSED);
    }

    public static boolean isActive(Transition node) {
        return (node.parent == null ? STATE_IDLE : node.parent.state) != STATE_IDLE;
    }

    /**
     * Runs only when the node set is marked dirty. It walks the tree breadth-first, rebinds each
     * node, and reuses the array when the count is unchanged.
     */
    private void collectNodes() {
        if (hasFlag(FLAG_DIRTY_NODES)) {
            setFlag(FLAG_DIRTY_NODES, false);

            ArrayList<Transition> buffer = new ArrayList<>(16);
            buffer.add(root);

            for (int i = 0; i < buffer.size(); i++) {
                Transition node = buffer.get(i);

                node.parent = this;
                if (!node.isLeaf()) continue;

                Transition[] tmp = ((TransitionSet) node).children;

                for (Transition child : tmp) buffer.add(child);
            }

            if (children == null || children.length != buffer.size()) children = new Transition[buffer.size()];
            buffer.toArray(children);
        }
    }

    /**
     * Returns whether the bounds were recomputed. The root's times are saved, and it is rebased to
     * start offset 0, before range is read.
     */
    private boolean refreshBounds() {
        if (hasFlag(FLAG_DIRTY_BOUNDS)) {
            setFlag(FLAG_DIRTY_BOUNDS, false);

            root.saveTimes();
            root.setStartOffset(0);

            range = root.startTime + root.endTime;
            return true;
        }
        return false;
    }

    private void setFlag(int flag, boolean state) {
        if (state) flags |= flag;
        else flags &= ~flag;
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Orders nodes by ascending offset.
     */
    private static final Comparator byOffset = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            Transition t1 = (Transition) o1,
                    t2 = (Transition) o2;

            return t1.offset - t2.offset;
        }
    };

    /**
     * Nodes that have not started (negative time) come before started ones. Unstarted nodes sort
     * by descending offset, started ones by ascending offset + endTime.
     */
    private static final Comparator byPosition = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            Transition t1 = (Transition) o1,
                    t2 = (Transition) o2;

            boolean started = (t1.currentTime >= 0);
            boolean started2 = (t2.currentTime >= 0);
            if (started != started2) return started ? 1 : -1;

            return started ? (t1.offset + t1.endTime) - (t2.offset + t2.endTime) : t2.offset - t1.offset;
        }
    };

}
