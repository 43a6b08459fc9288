/*
 * Extends LinearLayout so that touch dispatch, hit testing, invalidation and child drawing respect
 * a transform managed by ViewCompat and ViewTransformer. Each event is first passed through
 * ViewCompat.transformTouchEvent, then offered to the overridable handleTouchEvent, and reaches
 * LinearLayout's own dispatch only if that hook declines it. When ViewTransformer.CAN_USE_MATRIX
 * is false and the layout is transformed, invalidation and size changes go through the layout's
 * ViewTransformer, and children outside the canvas clip are not drawn.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tool.ui.flux.view.ViewTransformer;

public class LinearLayoutCompat extends LinearLayout {

    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean dispatching = false;

    /**
     * Subclass hook: returning true marks the event as consumed and keeps it from LinearLayout's
     * dispatch, and the default declines every event.
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        return false;
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = false;
        // While handleTouchEvent is running, a nested dispatch goes straight to LinearLayout
        // without being transformed again or offered back to the hook.
        if (dispatching) {
            res = super.dispatchTouchEvent(event);
        } else if (ViewCompat.transformTouchEvent(this, event)) {
            dispatching = true;
            boolean result = handleTouchEvent(event);
            dispatching = false;
            // An event that transformTouchEvent rejects never gets here, and the method returns
            // false.
            res = result ? true : super.dispatchTouchEvent(event);
        }

        return res;
    }

    @Override
    public void getHitRect(Rect outRect) {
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
            // The child's transformed bounds are written into the shared ViewGroupCompat.tempRect,
            // so the rect is valid only until the next call.
            ViewTransformer.getTransformedBounds(child, ViewGroupCompat.tempRect);

            // A child whose transformed bounds fall wholly outside the clip is skipped, and false
            // is returned as when nothing was drawn.
            if (canvas.quickReject(ViewGroupCompat.tempRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }

        return super.drawChild(canvas, child, drawingTime);
    }
}
