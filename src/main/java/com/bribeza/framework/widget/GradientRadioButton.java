/*
 * Applies the same gradient-tint technique as GradientImageView to a RadioButton: whatever
 * RadioButton draws, its button drawable and its text, is composited with SRC_IN against a
 * gradient running from top to bottom. It reads its colors through the same attribute pair and the
 * GradientImageView style attribute and default style, so both widgets share defaults. Unlike the
 * image view, its bounds cover the whole measured view with padding ignored, and it has only a
 * single-color setter.
 */
package com.bribeza.framework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.bribeza.base.util.ColorUtil;
import com.bribeza.music.StyleableIds;
import com.bribeza.music.gp.R;

public class GradientRadioButton extends RadioButton {
    private boolean gradientEnabled;
    private GradientDrawable gradientDrawable;
    private Paint paint;
    private Rect bounds;

    public GradientRadioButton(Context context) {
        this(context, null);
    }

    public GradientRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.GradientImageViewStyle);
    }

    @TargetApi(11)
    public GradientRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The gradient starts enabled and is switched off below only when both configured colors
        // are transparent.
        this.gradientEnabled = true;
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        TypedArray sa = context.obtainStyledAttributes(attrs, StyleableIds.attrsPair, defStyle, R.style.GradientImageViewStyle);
        int colorTop = sa.getColor(0, 0xffff0000);
        int colorBottom = sa.getColor(1, 0xff00ff00);
        sa.recycle();

        if (ColorUtil.isTransparent(colorTop) && ColorUtil.isTransparent(colorBottom)) {
            this.gradientEnabled = false;
        }
        this.gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorTop, colorBottom});
        this.gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.paint = new Paint();
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.bounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Covers the whole view, padding included; for example, a measured size of 120x48 gives
        // (0,0,120,48).
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        gradientDrawable.setBounds(bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradientEnabled) {
            // The outer layer holds the normal radio button drawing and the inner SRC_IN layer
            // holds the gradient. Restoring the inner layer first keeps the gradient only over
            // drawn button and text pixels.
            canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, this.paint, Canvas.ALL_SAVE_FLAG);
            gradientDrawable.draw(canvas);
            canvas.restore();
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * A transparent value switches the tint off. Any other value becomes both gradient ends, which
     * gives a flat tint.
     */
    public final void setColor(int resId) {
        if (ColorUtil.isTransparent(resId) && ColorUtil.isTransparent(resId)) {
            this.gradientEnabled = false;
        } else {
            this.gradientEnabled = true;
        }
        int[] colors = new int[]{resId, resId};

        // Before API 16 the drawable is rebuilt and given the current bounds, because a fresh
        // drawable would otherwise have empty bounds.
        if (Build.VERSION.SDK_INT >= 16) {
            gradientDrawable.setColors(colors);
        } else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setBounds(bounds);
        }
        // Forces onDraw to run again with the new colors and the new enabled flag.
        invalidate();
    }
}
