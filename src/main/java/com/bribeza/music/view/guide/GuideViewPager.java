/*
 * ViewPager for the guide that draws its children in index order, and logs rather than throws a
 * NullPointerException raised while drawing.
 */
package com.bribeza.music.view.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bribeza.base.util.ExceptionUtils;

public class GuideViewPager extends ViewPager {

    @SuppressWarnings("unused")
	private static final String TAG = GuideViewPager.class.getSimpleName();

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return index;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // If drawing throws, the rest of this frame for the pager is skipped after logging.
            super.draw(canvas);
        } catch (NullPointerException e) {
            ExceptionUtils.logException(e);
        }
    }
}
