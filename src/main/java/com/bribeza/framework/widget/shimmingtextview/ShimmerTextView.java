/*
 * A TextView that draws its text through a sideways-moving shader for a shimmer effect, keeping
 * its state in a ShimmerPainter. An animator drives setGradientX, and onDraw turns that offset
 * into a shader translation. setActive toggles whether the shader is applied at all. The first
 * size change prepares the shader and fires the registered ShimmerCallback, so a start held back
 * until the view had a width can go ahead.
 */
package com.bribeza.framework.widget.shimmingtextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShimmerTextView extends TextView implements Shimmerable {
    private ShimmerPainter painter;

    public ShimmerTextView(Context context) {
        super(context);
        this.painter = new ShimmerPainter(this, getPaint(), null);
        // The painter gets the current text color at creation and again after every setTextColor.
        this.painter.setTextColor(getCurrentTextColor());
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.painter = new ShimmerPainter(this, getPaint(), attrs);
        this.painter.setTextColor(getCurrentTextColor());
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.painter = new ShimmerPainter(this, getPaint(), attrs);
        this.painter.setTextColor(getCurrentTextColor());
    }

    public float getGradientX() {
        return this.painter.gradientX;
    }

    /**
     * Keep this name. ShimmerStarter refers to the property by the string "gradientX". The
     * invalidate makes the next draw use the new offset.
     */
    public void setGradientX(float x) {
        ShimmerPainter shimmerPainter = this.painter;
        shimmerPainter.gradientX = x;
        shimmerPainter.view.invalidate();
    }

    @Override
    public final void setActive(boolean active) {
        // This writes the painter's enabled flag, which onDraw reads; isActive reads a separate
        // active flag that is set on the first size change.
        this.painter.enabled = active;
    }

    @Override
    public final boolean isActive() {
        return this.painter.active;
    }

    @Override
    public final void setCallback(ShimmerCallback callback) {
        this.painter.callback = callback;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // painter can still be null here when the superclass constructor sets a color before the
        // field is assigned.
        if (this.painter != null) {
            this.painter.setTextColor(getCurrentTextColor());
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (this.painter != null) {
            this.painter.setTextColor(getCurrentTextColor());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.painter != null) {
            ShimmerPainter painter = this.painter;
            // The shader is rebuilt on every size change, but the callback fires only the first
            // time because active is not reset here.
            painter.initShader();
            if (!painter.active) {
                painter.active = true;
                if (painter.callback != null) {
                    painter.callback.onStart();
                }
            }
        }
    }

    @Override
    @SuppressLint({"WrongCall"})
    public void onDraw(Canvas canvas) {
        if (this.painter != null) {
            ShimmerPainter painter = this.painter;
            if (painter.enabled) {
                // Reinstalls the shader if an earlier inactive draw removed it.
                if (painter.paint.getShader() == null) {
                    painter.paint.setShader(painter.shader);
                }
                // The offset is doubled, e.g. gradientX 100 shifts the shader 200 pixels.
                painter.matrix.setTranslate(2.0f * painter.gradientX, 0.0f);
                painter.shader.setLocalMatrix(painter.matrix);
            } else {
                // With the shader removed, the text draws in its plain color.
                painter.paint.setShader(null);
            }
        }
        super.onDraw(canvas);
    }
}
