/*
 * An image view that hands all its touch handling and ripple drawing to a TouchRippleHelper. Each
 * constructor creates the helper. Touches go straight to it, and the ripple is painted after the
 * image on every draw.
 */
package com.bribeza.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bribeza.music.view.TouchRippleHelper;

public class RippleGradientImageView extends GradientImageView {
    private static final String tag = RippleGradientImageView.class.getSimpleName();
    private TouchRippleHelper rippleHelper;

    public RippleGradientImageView(Context context) {
        super(context);
        initRippleHelper();
    }

    public RippleGradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRippleHelper();
    }

    public RippleGradientImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRippleHelper();
    }

    /**
     * Each constructor must call this, because onTouchEvent and draw use the helper without a null
     * check.
     */
    private void initRippleHelper() {
        rippleHelper = new TouchRippleHelper(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper's return value decides whether the view consumes the event. The superclass
        // touch handling is never reached from here.
        return rippleHelper.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so the ripple lies on top of the image.
        rippleHelper.draw(canvas);
    }
}
