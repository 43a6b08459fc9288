/*
 * A LinearLayoutCompat that shows a touch ripple over its children: setupRipple makes it draw and
 * clickable and creates a TouchRippleHelper, and touches reach the helper through onTouchEvent on
 * newer platforms or through handleTouchEvent when CompatUtils reports a legacy version.
 */
package com.bribeza.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tool.android.CompatUtils;
import com.tool.ui.flux.util.compat.LinearLayoutCompat;

public class RippleLinearLayout extends LinearLayoutCompat {
    private TouchRippleHelper rippleEffect;
    /**
     * Chooses the paint hook: 0 paints the ripple in onDraw, beneath the children; 1 paints it in
     * draw, after them. setupRipple always sets it to 1.
     */
    private int drawMode = 0;

    public RippleLinearLayout(Context context) {
        super(context);
        setupRipple();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRipple();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRipple();
    }

    private void setupRipple() {
        // A ViewGroup skips onDraw by default; clearing willNotDraw keeps both paint hooks
        // reachable.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setClickable(true);
        rippleEffect = new TouchRippleHelper(this);
        rippleEffect.setMode(0);
        rippleEffect.setAnimateOnRelease(false);
        rippleEffect.setLongPressEnabled(false);
        drawMode = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawMode == 0)
            rippleEffect.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(drawMode == 1)
            rippleEffect.draw(canvas);
    }

    @Override
    protected final boolean handleTouchEvent(MotionEvent event) {
        boolean result = super.handleTouchEvent(event);
        // On legacy versions the event is always reported as consumed, and the helper only sees it
        // when the compat base did not handle it.
        if(CompatUtils.isLegacyVersion()) {
            if(!result) {
                rippleEffect.onTouchEvent(event);
            }
            result = true;
        }
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return CompatUtils.isLegacyVersion() ? super.onTouchEvent(event) : rippleEffect.onTouchEvent(event);
    }

}
