/*
 * Routes touch dispatch, hit rects, invalidation and child drawing through ViewCompat and
 * ViewTransformer, so a transformed layout behaves as its transform. Without matrix support
 * (CAN_USE_MATRIX false), a transformed layout marks itself animating on resize and stops its
 * transformer instead of invalidating. It also skips drawing children whose transformed bounds
 * fall outside the clip.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tool.ui.flux.view.ViewTransformer;

/**
 * The FrameLayout twin of LinearLayoutCompat: touch events and the hit rect pass through
 * ViewCompat transforms, and subclasses may take touches first in handleTouchEvent.
 */
public class FrameLayoutCompat extends FrameLayout {

    public FrameLayoutCompat(Context context) {
        super(context);
    }

    public FrameLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set while handleTouchEvent runs, so a nested dispatch from it goes straight to FrameLayout
     * without transforming the event again.
     */
    private boolean dispatching = false;

    /**
     * Returning true consumes the event and skips the normal child dispatch.
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = false;
        if (dispatching) {
            res = super.dispatchTouchEvent(event);
        } else if (ViewCompat.transformTouchEvent(this, event)) {
            dispatching = true;
            boolean result = handleTouchEvent(event);
            dispatching = false;
            res = result ? true : super.dispatchTouchEvent(event);
        }
        return res;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // The plain hit rect is used only when transformHitRect returns false.
        if (!ViewCompat.transformHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ViewTransformer.CAN_USE_MATRIX && ViewTransformer.isTransformed(this)) {
            ViewTransformer.forView(this).setAnimating(true);
        }
    }

    @Override
    public void invalidate() {
        if (!ViewTransformer.CAN_USE_MATRIX && ViewTransformer.isTransformed(this)) {
            ViewTransformer.forView(this).stop();
        } else {
            super.invalidate();
            ViewCompat.setInvalidatedFlag(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!ViewTransformer.CAN_USE_MATRIX && ViewTransformer.isTransformed(this)) {
            ViewTransformer.getTransformedBounds(child, ViewGroupCompat.tempRect);
            // Skips drawing a child whose transformed bounds lie wholly outside the clip.
            if (canvas.quickReject(ViewGroupCompat.tempRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
