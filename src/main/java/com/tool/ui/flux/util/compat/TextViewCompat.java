/*
 * Extends TextView so that touch dispatch, hit testing and invalidation respect a transform
 * handled by ViewCompat and ViewTransformer. Each event passes through
 * ViewCompat.transformTouchEvent, is offered to the overridable handleTouchEvent, and reaches
 * TextView's own dispatch only if the hook returns false. toString returns the displayed text.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tool.ui.flux.view.ViewTransformer;

public class TextViewCompat extends TextView {
    public TextViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean dispatching = false;

    /**
     * Subclasses return true to consume an event before TextView sees it, and the default returns
     * false.
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = false;
        // A dispatch nested inside handleTouchEvent is passed straight to TextView with no second
        // transform.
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
        // Without matrix support, a transformed view calls stop() on its ViewTransformer, and the
        // normal invalidate and setInvalidatedFlag are not run.
        if (!ViewTransformer.CAN_USE_MATRIX && ViewTransformer.isTransformed(this)) {
            ViewTransformer.forView(this).stop();
        } else {
            super.invalidate();

            ViewCompat.setInvalidatedFlag(this);
        }
    }

    @Override
    public String toString() {
        return getText().toString();
    }
}
