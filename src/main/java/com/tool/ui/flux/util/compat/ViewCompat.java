/*
 * Adjusts touch dispatch and hit testing of a View that ViewTransformer reports as transformed.
 * Touch coordinates are remapped through the transformer's matrix before normal dispatch, and hit
 * rectangles come from the transformed bounds; ViewGroupCompat reuses these static helpers. When
 * ViewTransformer.CAN_USE_MATRIX is false, size changes and invalidation of a transformed view are
 * routed to its transformer, and an ordinary invalidate also sets a private framework flag by
 * reflection.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tool.util.reflect.ReflectUtils;
import com.tool.ui.flux.view.ViewTransformer;

import java.lang.reflect.Field;

public class ViewCompat extends View {
    public ViewCompat(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    public ViewCompat(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    /**
     * Static scratch buffers shared by every view and overwritten on each call, so each result is
     * read back before the helper returns.
     */
    private static final RectF tempRect = new RectF();
    private static final float[] tempPoint = new float[2];
    /**
     * Looked up only when CAN_USE_MATRIX is false, the only case in which setInvalidatedFlag reads
     * it.
     */
    private static final Field privateFlagsField = ViewTransformer.CAN_USE_MATRIX?null:ReflectUtils.findField(View.class, "mPrivateFlags");
    private boolean dispatching = false;
    @Override
    public final boolean dispatchTouchEvent (MotionEvent event){
        if(dispatching) return super.dispatchTouchEvent(event);
        // A DOWN that maps outside the view is refused without reaching View dispatch.
        if(!transformTouchEvent(this, event)) return false;
        dispatching = true;
        dispatching = false;
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void getHitRect(Rect outRect) {
        // An untransformed view keeps the framework's own hit rectangle.
        if(!transformHitRect(this, outRect)) super.getHitRect(outRect);
    }
    public static boolean transformTouchEvent(View view, MotionEvent event) {
        // CANCEL, like any event on an untransformed view, passes through with its coordinates
        // unchanged.
        if(ViewTransformer.isTransformed(view)&&event.getAction() != MotionEvent.ACTION_CANCEL) {
            float x = event.getX(), y = event.getY();
            float p[] = tempPoint;
            p[0] = x;
            p[1] = y;
            ViewTransformer.forView(view).getMatrix().mapPoints(p);
            x = p[0];
            y = p[1];
            // The bounds test includes the edges, so x equal to the width is still accepted.
            if(event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight())) return false;
            // Shifts the event by the difference, so it now reports the mapped point.
            event.offsetLocation(x - event.getX(), y - event.getY());
        }
        return true;
    }
    public static boolean transformHitRect(View view, Rect outRect) {
        if(!ViewTransformer.isTransformed(view)) return false;
        RectF rect = tempRect;
        ViewTransformer.getTransformedBounds(view, rect);
        // Rounds outward so the integer rectangle still holds the transformed bounds, e.g. 10.4 to
        // 50.2 becomes 10 to 51.
        outRect.set((int)Math.floor(rect.left), (int)Math.floor(rect.top),
                (int)Math.ceil(rect.right), (int)Math.ceil(rect.bottom));
        return true;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // On the non-matrix path a size change puts a transformed view's transformer into its
        // animating state.
        if(!ViewTransformer.CAN_USE_MATRIX&&ViewTransformer.isTransformed(this)) ViewTransformer.forView(this).setAnimating(true);
    }
    @Override
    public void invalidate(){
        // Here a transformed view calls its transformer's stop instead of invalidating itself.
        if(!ViewTransformer.CAN_USE_MATRIX && ViewTransformer.isTransformed(this)) ViewTransformer.forView(this).stop();
        else{
            super.invalidate();
            setInvalidatedFlag(this);
        }
    }
    static void setInvalidatedFlag(View view) {
        // When CAN_USE_MATRIX is true the field is null, and this guard keeps it from being read.
        // Any reflection failure is silently ignored.
        if(!ViewTransformer.CAN_USE_MATRIX) {
            try {
                // sets bit 0x200000 in View#mPrivateFlags through reflection
                privateFlagsField.set(view, ((Integer) privateFlagsField.get(view)) | 0x200000);
            }
            catch(Throwable e) {}
        }
    }
}
