/*
 * Lists what ViewTransformer forwards to its per-view backend: both matrices, visibility and the
 * animating state.
 */
package com.tool.ui.flux.view;

import android.graphics.Matrix;

public interface TransformDelegate {

    public Matrix getMatrix();

    public Matrix getLocalMatrix();

    public void setVisibility(int visibility);

    public void setAnimating(boolean animating);
}
