/*
 * CircleImageView whose size handling depends on the API level. At API level 18 and below it
 * always measures itself as an 80 dp square and ignores the sizes the parent passes in. Newer
 * levels measure as a normal ImageView would, and circle drawing works the same on all levels.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.bribeza.base.util.ScreenUtil;

public class CircleImageViewFor2X extends CircleImageView {

    public CircleImageViewFor2X(Context context) {
        super(context, null);
    }

    public CircleImageViewFor2X(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public CircleImageViewFor2X(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT <= 18) {
            setMeasuredDimension(ScreenUtil.dpToPx(80.0F), ScreenUtil.dpToPx(80.0F));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
