/*
 * Draws an ImageView's content tinted by a two-color gradient running from top to bottom. The
 * constructor reads the top and bottom colors from the styled attribute pair. onMeasure fits the
 * gradient to the padded content box, and onDraw composites the gradient over the image through an
 * SRC_IN layer, so only pixels the image covers take the gradient. setColors and setColor change
 * the colors later and redraw. When both colors are transparent, gradientEnabled is false and
 * drawing falls back to the plain ImageView.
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
import android.widget.ImageView;

import com.bribeza.base.util.ColorUtil;
import com.bribeza.music.StyleableIds;
import com.bribeza.music.gp.R;

public class GradientImageView extends ImageView {
    /**
     * False only when both gradient colors are transparent; onDraw then skips the two extra
     * layers.
     */
    private boolean gradientEnabled;
    private GradientDrawable gradientDrawable;
    /**
     * Carries the SRC_IN transfer mode used when the gradient layer is merged back onto the image
     * layer.
     */
    private Paint paint;
    /**
     * Padded content rectangle from the last measure; it is empty until the first onMeasure, so
     * the gradient covers nothing before that.
     */
    private Rect bounds;

    public GradientImageView(Context context) {
        this(context, null);
    }

    public GradientImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.GradientImageViewStyle);
    }

    @TargetApi(11)
    public GradientImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.gradientEnabled = true;
        // setLayerType exists only from API 11, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        TypedArray sa = context.obtainStyledAttributes(attrs, StyleableIds.attrsPair, defStyle, R.style.GradientImageViewStyle);
        // Indexes 0 and 1 of attrsPair are the top and bottom colors. Opaque red and opaque green
        // apply only when neither the attributes nor the style set a value.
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
        // Example: measured at 100x80 with 10px padding on every side, this gives bounds
        // (10,10,90,70).
        bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        gradientDrawable.setBounds(bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradientEnabled) {
            // The outer layer captures the image as super draws it. The inner layer, saved with
            // the SRC_IN paint, receives the gradient. Restoring the inner layer first keeps the
            // gradient only where the image has alpha, and the outer restore then puts the result
            // on the canvas, so the restores must stay in this order.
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

    @TargetApi(16)
    public final void setColors(int resIdTop, int resIdBottom) {
        // Both arguments are used directly as ARGB colors. When both are transparent, the tint is
        // switched off and the image draws with its own colors.
        if (ColorUtil.isTransparent(resIdTop) && ColorUtil.isTransparent(resIdBottom)) {
            this.gradientEnabled = false;
        } else {
            this.gradientEnabled = true;
        }
        int[] colors = new int[]{resIdTop, resIdBottom};

        // GradientDrawable.setColors exists from API 16. Older versions build a new drawable
        // instead and must reapply the current bounds, or it would draw nothing until the next
        // measure.
        if (Build.VERSION.SDK_INT >= 16) {
            gradientDrawable.setColors(colors);
        } else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setBounds(bounds);
        }
        invalidate();
    }

    /**
     * Passing one value for both ends gives a flat tint instead of a gradient.
     */
    public final void setColor(int resId) {
        setColors(resId, resId);
    }
}
