/*
 * Wraps a bitmap for drawing and skips drawing once the bitmap is null or recycled, since Canvas
 * throws when asked to draw a recycled bitmap; self returns the same instance typed as this class.
 */
package com.tool.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable that can safe for recycle
 *
 */
public final class SafeBitmapDrawable extends BitmapDrawable {
    @SuppressWarnings("unused") private String tag;

    public SafeBitmapDrawable(final Bitmap bitmap) {
        //noinspection deprecation
        super(/*res:*/null, bitmap);
    }

    public final SafeBitmapDrawable self() {
        return this;
    }

    @Override
    public final void draw(final Canvas canvas) {
        final Bitmap bitmap;
        if ((bitmap = getBitmap()) == null) {
            return;
        }
        if (!bitmap.isRecycled()) {
            super.draw(canvas);
        } else {
            final String recycledTag = tag;
        }
    }
}
