/*
 * Emulates a view transform by attaching itself as a zero-length, fill-after animation whose
 * transformation is the local matrix. getMatrix hands back the inverse, which maps parent points
 * into the view. Visibility changes attach or clear the animation. setAnimating queues the view on
 * a PendingUpdateQueue for each root view, where update saves the transformed bounds before a
 * change and finish invalidates the union of the old and new bounds in the parent.
 */
package com.tool.ui.flux.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Transform delegate for platforms without view matrices: the view carries this never-ending
 * animation, which applies the local matrix when the view is drawn. Redraws of the area the view
 * covers are queued per window and run once layout is done.
 */
final class ViewTransformAnimation extends Animation implements TransformDelegate {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Keyed weakly by root view, so a window's queue is dropped once its root is collected.
     */
    private static final WeakHashMap queues = new WeakHashMap();

    /**
     * Weak, so the delegate does not keep a detached view alive. Methods that use the view check
     * first for a cleared reference.
     */
    private final WeakReference viewRef;
    private final Matrix localMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * The bounds in the parent before the pending update, so the area left behind is redrawn too.
     */
    private final RectF before = new RectF();

    ViewTransformAnimation(WeakReference ref) {
        this.viewRef = ref;
        // A duration of 0 with fill-after keeps the final transformation applied on every draw.
        setDuration(0);
        setFillAfter(true);
        View view = getView();
        if (view != null) {
            view.setAnimation(this);
        }
    }

    private View getView() {
        return (View) viewRef.get();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Copies localMatrix into the transformation, so edits to localMatrix show on the next
        // draw.
        t.getMatrix().set(localMatrix);
    }

    @Override
    public Matrix getMatrix() {
        // Recomputed on each call into one shared inverse, so a caller must not keep it across
        // calls.
        localMatrix.invert(inverse);
        return inverse;
    }

    @Override
    public Matrix getLocalMatrix() {
        return localMatrix;
    }

    /**
     * A hidden view drops the animation, which would otherwise keep drawing it; showing it again
     * puts the animation back.
     */
    @Override
    public void setVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            if (visibility == View.VISIBLE) {
                view.setAnimation(this);
            } else {
                view.clearAnimation();
            }
            view.setVisibility(visibility);
        }
    }

    /**
     * While animating the redraw waits for layout; otherwise it runs at once.
     */
    @Override
    public void setAnimating(boolean animating) {
        View view = getView();
        if (view != null) {
            View root = view.getRootView();
            PendingUpdateQueue queue = (PendingUpdateQueue) queues.get(root);
            if (queue == null) {
                queue = new PendingUpdateQueue(root);
                queues.put(root, queue);
            }
            queue.enqueue(this, !animating);
        }
    }

    static void update(ViewTransformAnimation a) {
        View view = a.getView();
        if (view != null) {
            ViewTransformer.getTransformedBounds(view, a.before);
        }
    }

    /**
     * Redraws the union of the bounds before and after the update in the parent.
     */
    static void finish(ViewTransformAnimation a) {
        View view = a.getView();
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            // RECT_F_SCRATCH is shared scratch space and is overwritten here.
            RectF after = ViewTransformer.RECT_F_SCRATCH;
            ViewTransformer.getTransformedBounds(view, after);
            // After the union, flooring and ceiling round outward so partial pixels are redrawn:
            // left 10.4 and right 20.2 become 10 and 21.
            after.union(a.before);
            ((View) parent).invalidate((int) Math.floor(after.left), (int) Math.floor(after.top),
                    (int) Math.ceil(after.right), (int) Math.ceil(after.bottom));
        }
    }
}
