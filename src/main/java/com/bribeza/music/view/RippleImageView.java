/*
 * An ImageView with the same ripple wiring as RippleImageButton: a TouchRippleHelper in mode 1
 * that animates on release takes every touch and paints after the image.
 */
package com.bribeza.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RippleImageView extends ImageView {
    private TouchRippleHelper rippleEffect;
    
    /**
     * With no Context-only constructor, this view can only be created with an AttributeSet, as
     * layout inflation does.
     */
    public RippleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupRipple();
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRipple();
    }

    private void setupRipple() {
        rippleEffect = new TouchRippleHelper(this);
        rippleEffect.setMode(1);
        rippleEffect.setAnimateOnRelease(true);
        rippleEffect.setLongPressEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return rippleEffect.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        rippleEffect.draw(canvas);
    }
    
}
