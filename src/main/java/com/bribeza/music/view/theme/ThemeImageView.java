/*
 * ImageView that measures and lays out exactly as its parent class does. It then builds text
 * describing the incoming measure specs, the measured size, the drawable's intrinsic size and the
 * layout bounds.
 */
package com.bribeza.music.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThemeImageView extends ImageView {
    private static final String TAG = ThemeImageView.class.getSimpleName();
    
    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode is the MeasureSpec constant, such as EXACTLY or AT_MOST, and size is its pixel
        // value.
        String widthLog = "onMeasure width mode:" + MeasureSpec.getMode(widthMeasureSpec) 
                + " size:" + MeasureSpec.getSize(widthMeasureSpec);
        String heightLog = "onMeasure height mode:" + MeasureSpec.getMode(heightMeasureSpec) 
                + " size:" + MeasureSpec.getSize(heightMeasureSpec);
        String selfLog = "onMeasure self width:" + getMeasuredWidth() 
                + " height:" + getMeasuredHeight();
        String imageWidthLog = "image width:" + getDrawable().getIntrinsicWidth();
        String imageHeightLog = "image height:" + getDrawable().getIntrinsicHeight();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass has positioned the view, so these bounds match the final
        // layout.
        String layoutLog = "changed=" + changed + " left=" + left 
                + " top=" + top + " right=" + right + " bottom=" + bottom;
        
    }
}
