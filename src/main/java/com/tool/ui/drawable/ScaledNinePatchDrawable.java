/*
 * Draws a nine-patch at a fixed scale factor. It stores its bounds divided by the factor and draws
 * under canvas.scale, so the scaled result covers the requested bounds. Intrinsic and minimum
 * sizes are multiplied by the factor and rounded up. DrawableCache passes its density factor as
 * the scale.
 */
package com.tool.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

public final class ScaledNinePatchDrawable extends NinePatchDrawable {
    @SuppressWarnings("unused") private String tag;
    private final float scale;

    public ScaledNinePatchDrawable(final Bitmap bitmap, final byte[] chunk, final Rect padding,
                                   final float scale) {
        //noinspection deprecation
        super(/*res:*/null, bitmap, chunk, padding, /*srcName:*/null);
        this.scale = scale;
        if (scale != 1) {
            // Bitmap filtering smooths the pixels that the canvas scale stretches or shrinks.
            getPaint().setFilterBitmap(true);
        }
    }

    public final ScaledNinePatchDrawable self() {
        return this;
    }

    @Override
    public final void draw(final Canvas canvas) {
        final float scale = this.scale;
        if (scale != 1) {
            // This save is matched by the restore below, which still runs when super.draw throws
            // because the exception is caught inside.
            canvas.save();
            canvas.scale(scale, scale);
            try {
                super.draw(canvas);
            }catch (Exception e){

            }
            canvas.restore();
        } else {
            try{
                super.draw(canvas);
            }catch (Exception e){

            }
        }
        final String drawnTag = tag;
    }

    @Override
    public final void setBounds(final int left, final int top, final int right, final int bottom) {
        final float scale = this.scale;
        if (scale != 1) {
            // Example at scale 1.5: bounds 0,0,100,50 become 0,0,67,34 and draw back as 100.5 by
            // 51, since floor and ceil only grow the area; getBounds returns the divided values.
            super.setBounds((int) Math.floor(left / scale), (int) Math.floor(top / scale),
                    (int) Math.ceil(right / scale), (int) Math.ceil(bottom / scale));
        } else {
            super.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public final int getIntrinsicWidth() {
        // Example: a 40-pixel-wide nine-patch at scale 1.5 reports 60.
        return (int) Math.ceil(super.getIntrinsicWidth() * scale);
    }

    @Override
    public final int getIntrinsicHeight() {
        return (int) Math.ceil(super.getIntrinsicHeight() * scale);
    }

    @Override
    public final int getMinimumHeight() {
        return (int) Math.ceil(super.getMinimumHeight() * scale);
    }

    @Override
    public final int getMinimumWidth() {
        return (int) Math.ceil(super.getMinimumWidth() * scale);
    }
}
