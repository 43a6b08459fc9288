package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * With wrap_content height, the grid is measured against a very large AT_MOST bound, so it takes
 * the full height of its rows.
 */
public class WrapContentHeightGridView extends GridView {
    public WrapContentHeightGridView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentHeightGridView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        final int heightSpec;

        // Layout params must be set before measuring, since their height is read here.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        } else {
            // Any other height should be respected as is.
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
