/*
 * Sizes a cover image from the parent's specs without calling the ImageView measure. The available
 * height is the spec height minus a reserved height read from an attribute. When that height is
 * smaller than the width, the view takes the full width and that height; otherwise it is a square
 * with the width as its side.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribeza.music.StyleableIds;

public class PlayerViewCoverView extends ImageView {
    private int reservedHeight;

    public PlayerViewCoverView(Context context) {
        this(context, null);
    }

    public PlayerViewCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray sa = context.obtainStyledAttributes(attrs, StyleableIds.attrsSingle);
        // Index 0 of attrsSingle, in pixels, defaults to 0, which means nothing is reserved.
        reservedHeight = sa.getDimensionPixelSize(0, 0);
        sa.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureSpecHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec);

        measureSpecHeight -= reservedHeight;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureSpecHeight, measureSpecMode);

        // Example: width 720 with a 1000 spec height and 200 reserved leaves 800, which is not
        // smaller than 720, so the view is 720x720. A 800 spec height leaves 600, which gives
        // 720x600.
        if (measureSpecWidth > measureSpecHeight) {
            setMeasuredDimension(measureSpecWidth, measureSpecHeight);
        } else {
            setMeasuredDimension(measureSpecWidth, measureSpecWidth);
        }
    }
}
