/*
 * Shows keyword labels as TextViews that flow left to right and wrap into rows. setLabels rebuilds
 * the children from a Keyword list. setLabelStyle recolors the existing labels and stores the
 * color and background for labels created afterwards. onMeasure and onLayout apply the same wrap
 * rule with a fixed spacing after each label. Row height comes from the first child in measure and
 * from each child in layout, so labels of equal height keep the two in step.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Keyword;

import java.util.List;

/**
 * a simple label layout
 */
public class LabelLayout extends ViewGroup {
    /**
     * Gap between labels in a row and below each row, converted from dp once when the class loads.
     */
    private static final int spacing = ScreenUtil.dpToPx(6.0F);
    private Drawable background;
    /**
     * -1 means no color was set, and setLabels then falls back to search_keywords_label.
     */
    private int textColorResId = -1 ;

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * resId must name a color state list resource. bg must not be null, because applyBackground
     * reads its constant state.
     */
    public final void setLabelStyle(int resId, Drawable bg) {
        this.textColorResId = resId;
        this.background = bg;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getContext().getResources().getColorStateList(this.textColorResId));
                applyBackground(child, this.background);
            }
        }
    }

    private static void applyBackground(View v, Drawable bg) {
        // Gives each label its own Drawable built from the shared constant state, so pressed or
        // other state changes on one label don't show on the others.
        v.setBackgroundDrawable(bg.getConstantState().newDrawable());
    }

    public final void setLabels(List<Keyword> keywords, OnClickListener onClickListener) {
        int textColorResId;

        removeAllViews();
        for (Keyword keyword : keywords) {
            // Keywords whose text is null are skipped and produce no label.
            if (null == keyword.getKeyword() ) {
                continue;
            }
            CharSequence text = keyword.getKeyword();
            int pV = ScreenUtil.dpToPx(2.0F);
            TextView child = new TextView(getContext());
            child.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            // With a 2dp unit, this is 10dp left and right, 2dp on top and 4dp at the bottom.
            child.setPadding(5 * pV, pV, 5 * pV, pV * 2);
            child.setTextSize(14);
            if (this.textColorResId != -1) {
                textColorResId = this.textColorResId;
            } else {
                textColorResId = R.color.search_keywords_label;
            }
            child.setTextColor(getContext().getResources().getColorStateList(textColorResId));
            if (this.background != null) {
                applyBackground(child, this.background);
            }else{
                child.setBackgroundResource(R.drawable.search_keywords);
            }
            
            child.setText(text.toString());
            child.setOnClickListener(onClickListener);
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveHeight(0, heightMeasureSpec));
            return;
        }
        int measureLineCount = 1 ;
        int x = 0;
        for (int i = 0; i < count; i++) {
            // A spec of 0 is UNSPECIFIED with size 0, so each label measures to its natural width
            // no matter how wide the layout is.
            getChildAt(i).measure(0,0);
        }
        int labelheight = getChildAt(0).getMeasuredHeight();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < count; i++) {
            // A label wraps when it plus spacing would pass the width. Example: width 300, labels
            // 100 wide, spacing 12. After two labels x is 224; the third would reach 336, so it
            // starts row two with x = 112.
            if(x + getChildAt(i).getMeasuredWidth() + spacing > width ) {
                x = getChildAt(i).getMeasuredWidth()+ spacing;
                measureLineCount ++;
            } else {
                x += getChildAt(i).getMeasuredWidth() + spacing; 
            }
        }
        // Height is rows × (label height + spacing) unless the spec is EXACTLY. For example, 2
        // rows of 40px labels with 12px spacing give 104px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 
                resolveHeight(measureLineCount * (labelheight + spacing), heightMeasureSpec));
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int x = 0;
        int y = 0;
        int lineCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidht = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            
            // x becomes the right edge of the current label plus its trailing spacing. The label
            // is placed ending at x, so it occupies [x − width, x] and the spacing sits before it;
            // the first label starts at the spacing offset.
            x = x + childWidht + spacing;
            if (x > (right - left)) {
                x = childWidht + spacing;
                lineCount += 1;
                // The row's top comes from the current child's height, so the positions assume
                // every label has the same height.
                y = lineCount * (childHeight + spacing);
            }
            child.layout(x - childWidht, y, x, y + childHeight);
        }
    }

    // only an exact spec overrides the preferred size
    private static int resolveHeight(int preferredSize, int measureSpec)
    {
        // Under AT_MOST or UNSPECIFIED, the preferred size is returned even when it is larger than
        // the spec's size.
        int result = preferredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        default:
            break;
        }
        return result;
    }
}
