/*
 * A Button whose touch handling and extra painting are both handed to a TouchRippleHelper made in
 * every constructor, so the helper paints on top of the normal button after each draw pass.
 */
package com.bribeza.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class RippleButton extends Button {
    private TouchRippleHelper rippleEffect;

    public RippleButton(Context context) {
        super(context);
        setupRipple();
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRipple();
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRipple();
    }

    /**
     * Runs in every constructor because both overrides call the helper without a null check, so it
     * must exist before the first touch or draw.
     */
    private void setupRipple() {
        rippleEffect = new TouchRippleHelper(this);
        rippleEffect.setMode(0);
        rippleEffect.setAnimateOnRelease(false);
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
