/*
 * Lays out two round buttons as a vertical pair centred horizontally, using the size stored by
 * onMeasure() and the share radius and gap dimensions. onLayout() derives a top margin so the pair
 * and the gap between them sit vertically centred.
 */
package com.renvania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bribeza.music.gp.R;

public class ShareViewgroup extends ViewGroup {

    private Context context;
    private int viewWidth, viewHeight;

    public ShareViewgroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShareViewgroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Margin above the first and below the second button: with height 400, radius 50 and gap
        // 20 it is (400 - 200 - 20) / 2 = 90.
        int gap = (int) (viewHeight - context.getResources().getDimension(R.dimen.activity_share_radius) * 4 - context.getResources().getDimension(R.dimen.activity_share_gap)) / 2;
        RoundImageButton wechat = (RoundImageButton) getChildAt(0);
        wechat.layout(
                (int) (viewWidth / 2 - context.getResources().getDimension(R.dimen.activity_share_radius)),
                gap,
                (int) (viewWidth / 2 + context.getResources().getDimension(R.dimen.activity_share_radius)),
                (int) (gap + context.getResources().getDimension(R.dimen.activity_share_radius) * 2));
        // In that example this button spans 210 to 310 and the first 90 to 190, leaving exactly
        // the 20-pixel gap; the first two children must be RoundImageButtons or the casts fail.
        RoundImageButton weibo = (RoundImageButton) getChildAt(1);
        weibo.layout(
                (int) (viewWidth / 2 - context.getResources().getDimension(R.dimen.activity_share_radius)),
                (int) (viewHeight - gap - context.getResources().getDimension(R.dimen.activity_share_radius) * 2),
                (int) (viewWidth / 2 + context.getResources().getDimension(R.dimen.activity_share_radius)),
                (int) (viewHeight - gap));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        // Stored for onLayout(), which reads these instead of its own bounds.
        viewWidth = measuredWidth;
        viewHeight = measuredHeight;
        for (int i = 0; i < count; i++) {
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
            View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
