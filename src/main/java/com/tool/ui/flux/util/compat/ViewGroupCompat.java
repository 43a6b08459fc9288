/*
 * Gives a ViewGroup the same transform-aware touch dispatch, hit rectangle, size-change and
 * invalidate handling as ViewCompat, using its static helpers. The class stays abstract because
 * ViewGroup leaves onLayout to subclasses.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tool.ui.flux.view.ViewTransformer;

public abstract class ViewGroupCompat extends ViewGroup
{
    public ViewGroupCompat(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    public ViewGroupCompat(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    private boolean dispatching = false;
    @Override
    public final boolean dispatchTouchEvent (MotionEvent event){
        if(dispatching) return super.dispatchTouchEvent(event);
        // A refused DOWN returns false before ViewGroup dispatch, so neither this group nor its
        // children receive it.
        if(!ViewCompat.transformTouchEvent(this, event)) return false;
        dispatching = true;
        dispatching = false;
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void getHitRect(Rect outRect) {
        if (!ViewCompat.transformHitRect (this, outRect)) super.getHitRect(outRect);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH){
        super.onSizeChanged(w, h, oldW, oldH);
        if(!ViewTransformer.CAN_USE_MATRIX&&ViewTransformer.isTransformed(this)) ViewTransformer.forView(this).setAnimating(true);
    }
    @Override
    public void invalidate(){
        // On the non-matrix path a transformed group hands the redraw to its transformer instead
        // of invalidating itself.
        if(!ViewTransformer.CAN_USE_MATRIX&&ViewTransformer.isTransformed(this)) ViewTransformer.forView(this).stop();
        else{
            super.invalidate();
            ViewCompat.setInvalidatedFlag(this);
        }
    }

    static final RectF tempRect = new RectF();
}
