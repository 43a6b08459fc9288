package com.tool.ui.vector;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

final class VectorState extends Drawable.ConstantState {
    final int width, height;
    final byte[] verbs;
    final float[] points;
    int[] colors;
    Path[] paths;

    /**
     * The factor the paths currently hold relative to width and height; it is 1 while they are
     * unscaled.
     */
    float scale = 1;
    ColorStateList[] tintLists = null;

    public VectorState(final int width, final int height,
                       final byte[] verbs, final int[] colors,
                       final float[] points, final Path[] paths) {
        this.width = width;
        this.height = height;
        this.verbs = verbs;
        this.points = points;
        this.colors = colors;
        this.paths = paths;

    }

    /**
     * Shallow copy: the colors and paths arrays stay shared with the given state, while clone()
     * makes its own copies of both and newDrawable of the paths.
     */
    public VectorState(final VectorState state) {
        width = state.width;
        height = state.height;
        verbs = state.verbs;
        points = state.points;
        colors = state.colors;
        paths = state.paths;
        scale = state.scale;
        tintLists = state.tintLists;

    }

    /**
     * The new drawable scales its own copies of the paths, so sizing it leaves the others as they
     * are.
     */
    @Override
    public final Drawable newDrawable() {
        final VectorState state = new VectorState(this);
        state.copyPaths();
        return new PathVectorDrawable(state);
    }

    /**
     * Replaces the shared paths array with copies of its paths.
     */
    final void copyPaths() {
        if (paths != null) {
            final Path[] shared = paths;
            paths = new Path[shared.length];
            for (int index = shared.length - 1; index >= 0; --index) {
                paths[index] = new Path(shared[index]);
            }
        }
    }

    @Override
    public final Drawable newDrawable(final Resources res) {
        // Only the no-argument form creates drawables; this one throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }
}
