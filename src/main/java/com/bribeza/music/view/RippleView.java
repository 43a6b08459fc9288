/*
 * A FrameLayoutCompat with a touch ripple whose look and paint hook come from XML attributes:
 * setupRipple reads six values from StyleableIds.attrsSix and hands them to a TouchRippleHelper,
 * and the draw overrides and two touch paths then mirror RippleLinearLayout.
 */
package com.bribeza.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tool.android.CompatUtils;
import com.tool.ui.flux.util.compat.FrameLayoutCompat;
import com.bribeza.music.StyleableIds;

public class RippleView extends FrameLayoutCompat {
    private TouchRippleHelper rippleEffect;
    /**
     * Unlike RippleLinearLayout, this stays 0 unless attribute index 3 says otherwise, so by
     * default the ripple is painted in onDraw, under the children.
     */
    private int drawMode = 0;

    public RippleView(Context context) {
        super(context);
        setupRipple(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRipple(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRipple(context, attrs);
    }

    private void setupRipple(final Context context, final AttributeSet attrs) {
        // With attrs null, as from the Context-only constructor, every read below falls back to
        // its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.attrsSix);
        // Indices follow the attrsSix array: 0 ripple colour, 1 highlight colour, 2 mode, 3 draw
        // mode, 4 long press, 5 animate on release.
        int mode = typedArray.getInteger(2, 0);
        int rippleColor = typedArray.getColor(0, 0x80c0dade);
        // The default 0xffffff has a zero alpha byte, so unless set the highlight is fully
        // transparent; the ripple default 0x80c0dade has alpha 0x80, about half opacity.
        int highlightColor = typedArray.getColor(1, 0xffffff);
        drawMode = typedArray.getInteger(3, drawMode);
        boolean animateOnRelease = typedArray.getBoolean(5, false);
        boolean longPressEnabled = typedArray.getBoolean(4, false);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setClickable(true);
        rippleEffect = new TouchRippleHelper(this);
        rippleEffect.setMode(mode);
        rippleEffect.setRippleColor(rippleColor);
        rippleEffect.setHighlightColor(highlightColor);
        rippleEffect.setAnimateOnRelease(animateOnRelease);
        rippleEffect.setLongPressEnabled(longPressEnabled);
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
        return CompatUtils.isLegacyVersion()
                ? super.onTouchEvent(event)
                : rippleEffect.onTouchEvent(event);
    }

}
