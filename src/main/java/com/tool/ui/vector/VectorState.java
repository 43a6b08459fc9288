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
     * makes its own copies.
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

    @Override
    public final Drawable newDrawable() {
        return new PathVectorDrawable(new VectorState(this));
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
