/*
 * Draws a source BitmapDrawable recolored with one solid color. The source goes into an offscreen
 * layer, then a rectangle of the filter color is composited over it with SRC_IN, so the color
 * shows only where the source has pixels. Bounds given to setBounds go to both this drawable and
 * the source, and onBoundsChange copies them into the layer rectangle and the color rectangle.
 * Alpha, color filter, tint and intrinsic size are handled by the source alone.
 */
package com.tool.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

public final class MaskedBitmapDrawable extends BitmapDrawable {

    private BitmapDrawable source;
    /**
     * Both gradient stops get the same color, so it paints a flat fill.
     */
    private GradientDrawable gradient;
    private Paint maskPaint;
    private Rect clipRect;

    public MaskedBitmapDrawable(BitmapDrawable source,
                                int filterColor) {
        this.source = source;
        this.gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.BLACK, Color.BLACK});
        this.gradient.setGradientType(GradientDrawable.RECTANGLE);
        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.clipRect = new Rect();

        int[] colors = new int[]{filterColor,
                filterColor};
        // setColors exists from API 16; older versions build a new drawable with the colors, and
        // its still-empty bounds are replaced in onBoundsChange.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.gradient.setColors(colors);
        } else {
            gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);
            this.gradient.setGradientType(GradientDrawable.RECTANGLE);
            this.gradient.setBounds(clipRect);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // clipRect limits both layers in draw, and the gradient must cover the same area for the
        // mask to line up with the source.
        clipRect.set(bounds);
        gradient.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        source.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        source.setBounds(bounds);
    }


    @Override
    public Rect getDirtyBounds() {
        return source.getDirtyBounds();
    }

    @Override
    public void setChangingConfigurations(int configs) {
        super.setChangingConfigurations(configs);
        source.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return source.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        source.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        source.setFilterBitmap(filter);
    }

    @Override
    public int getIntrinsicWidth() {
        return source.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return source.getIntrinsicHeight();
    }

    @Override
    public boolean isStateful() {
        return source.isStateful();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        source.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        source.setTintMode(tintMode);
    }

    @Override
    public void draw(Canvas canvas) {
        String rect = "rect : " + clipRect.toString();
        String bound = "bound : " + source.getBounds().toString();
        // The first layer isolates the source so SRC_IN below sees only its pixels, not what is
        // already on the canvas.
        canvas.saveLayer(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom, null, Canvas.ALL_SAVE_FLAG);
        source.draw(canvas);
        // This second layer is merged into the first through maskPaint's SRC_IN: the result alpha
        // is the color's alpha times the source's, so a half-transparent source pixel yields the
        // color at half alpha.
        canvas.saveLayer(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom, maskPaint, Canvas.ALL_SAVE_FLAG);
        gradient.draw(canvas);
        // Each saveLayer needs its restore, in reverse order: the inner restore applies the mask,
        // and the outer one puts the masked result on the canvas.
        canvas.restore();
        canvas.restore();
    }


    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches only the source, but through SRC_IN it still scales the final color's
        // alpha.
        source.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        source.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return source.getOpacity();
    }
}
