/*
 * Extends ImageView so that touches, hit testing and invalidation go through ViewCompat and
 * ViewTransformer, which account for a transform applied to the view. A touch event reaches
 * ImageView's own dispatch only when ViewCompat.transformTouchEvent returns true, and otherwise
 * dispatchTouchEvent returns false. When ViewTransformer.CAN_USE_MATRIX is false and the view is
 * transformed, size changes and invalidate calls are routed to the view's ViewTransformer.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tool.ui.flux.view.ViewTransformer;

public class ImageViewCompat extends ImageView {

    public ImageViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean dispatching = false;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = false;
        if (dispatching) {
            res = super.dispatchTouchEvent(event);
        } else if (ViewCompat.transformTouchEvent(this, event)) {
            dispatching = true;
            dispatching = false;
            res = super.dispatchTouchEvent(event);
        }

        return res;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // transformHitRect reports whether it filled outRect; when it returns false, the standard
        // untransformed hit rect is used.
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
        // A transformed view without matrix support calls stop() on its ViewTransformer, so the
        // normal invalidate and setInvalidatedFlag are both skipped.
        if (!ViewTransformer.CAN_USE_MATRIX && ViewTransformer.isTransformed(this)) {
            ViewTransformer.forView(this).stop();
        } else {
            super.invalidate();
            ViewCompat.setInvalidatedFlag(this);
        }
    }
}
