/*
 * Delegates transforms to the framework's matrix for each view, keeping only a weak view reference
 * and a reused inverse matrix.
 */
package com.tool.ui.flux.view;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Transform delegate from API 11, where the framework draws and hit-tests a view with its own
 * matrix.
 */
@TargetApi(11)
final class ViewTransformMatrix implements TransformDelegate {
    private final WeakReference viewRef;
    private final Matrix inverse = new Matrix();

    ViewTransformMatrix(WeakReference ref) {
        this.viewRef = ref;
    }

    private View getView() {
        return (View) viewRef.get();
    }

    /**
     * Maps points from the parent's space into the view's own space.
     */
    @Override
    public Matrix getMatrix() {
        View view = getView();
        // Reset first, so a collected view gives the identity rather than a stale inverse. The
        // same object is returned on every call, so copy it to keep it.
        inverse.reset();
        if (view != null) {
            view.getMatrix().invert(inverse);
        }
        return inverse;
    }

    @Override
    public Matrix getLocalMatrix() {
        View view = getView();
        // Null once the view has been collected.
        return view != null ? view.getMatrix() : null;
    }

    @Override
    public void setVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The framework applies the matrix on every draw, so a redraw is all a change needs.
     */
    @Override
    public void setAnimating(boolean animating) {
        View view = getView();
        if (view != null) {
            view.invalidate();
        }
    }
}
