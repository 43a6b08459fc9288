/*
 * An ImageButton that sends every touch event to a TouchRippleHelper and paints that helper over
 * the finished image button in draw().
 */
package com.bribeza.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class RippleImageButton extends ImageButton {
    private TouchRippleHelper rippleEffect;

    public RippleImageButton(Context context) {
        super(context);
        setupRipple();
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRipple();
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRipple();
    }

    /**
     * Same setup as RippleButton except mode 1 and animate-on-release turned on; long press stays
     * off.
     */
    private void setupRipple() {
        rippleEffect = new TouchRippleHelper(this);
        rippleEffect.setMode(1);
        rippleEffect.setAnimateOnRelease(true);
        rippleEffect.setLongPressEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper's return value alone decides whether the event is consumed; the stock
        // ImageButton touch handling is never called.
        return rippleEffect.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        rippleEffect.draw(canvas);
    }

}
