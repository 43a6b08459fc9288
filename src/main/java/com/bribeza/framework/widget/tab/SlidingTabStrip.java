/*
 * LinearLayout that holds the tab views and paints over them: a colored indicator under the
 * selected tab, thin vertical dividers between tabs, and an optional bottom border.
 * SlidingTabLayout's page listener feeds it a position and a fractional offset through
 * onViewPagerPageChanged. onDraw then interpolates the indicator's bounds and color between that
 * tab and the next. Colors come from a TabColorizer; the color setters write into the default
 * SimpleTabColorizer and clear any custom one.
 */
package com.bribeza.framework.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class SlidingTabStrip extends LinearLayout {
    private final int bottomBorderColor;
    private final Paint bottomBorderPaint;
    private final int bottomBorderThickness;
    private TabColorizer customColorizer;
    private final SimpleTabColorizer defaultColorizer;
    private final float dividerHeight;
    private final Paint dividerPaint;
    private final Paint indicatorPaint;
    private int selectedIndicatorThickness;
    private int selectedPosition;
    private float selectionOffset;
    private boolean showBottomBorder;

    SlidingTabStrip(Context context) {
        this(context, (byte) 0);
    }

    private SlidingTabStrip(Context context, byte b) {
        super(context, null);
        // LinearLayout normally skips onDraw; without this, the indicator and dividers would not
        // be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;
        // Border and divider colors come from the theme's foreground color, with alpha 38 and 32
        // out of 255.
        this.bottomBorderColor = withAlpha(themeForegroundColor, (byte) 38);
        this.defaultColorizer = new SimpleTabColorizer((byte) 0);
        this.defaultColorizer.indicatorColors = new int[]{-13388315};
        this.defaultColorizer.dividerColors = new int[]{withAlpha(themeForegroundColor, (byte) 32)};
        this.bottomBorderThickness = (int) (2.0f * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(this.bottomBorderColor);
        this.selectedIndicatorThickness = (int) (8.0f * density);
        this.indicatorPaint = new Paint();
        // Fraction of the strip height used by dividers, clamped to 0..1 in onDraw.
        this.dividerHeight = 0.33f;
        this.dividerPaint = new Paint();
        this.dividerPaint.setStrokeWidth((int) (1.0f * density));
    }

    final void setSelectedIndicatorColors(int... colors) {
        this.customColorizer = null;
        this.defaultColorizer.indicatorColors = colors;
        invalidate();
    }

    final void setSelectedIndicatorThickness(int thickness) {
        // There is no invalidate here, so the new thickness shows on the next redraw.
        this.selectedIndicatorThickness = thickness;
    }

    final void setDividerColors(int... colors) {
        this.customColorizer = null;
        this.defaultColorizer.dividerColors = colors;
        invalidate();
    }

    /**
     * Called on every scroll step. It stores the state and requests a redraw so onDraw moves the
     * indicator.
     */
    final void onViewPagerPageChanged(int position, float positionOffset) {
        this.selectedPosition = position;
        this.selectionOffset = positionOffset;
        invalidate();
    }

    final void hideBottomBorder() {
        this.showBottomBorder = false;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int height = getHeight();
        int tabCount = getChildCount();
        // Example: a height of 48 gives 0.33 * 48 = 15 px dividers, then separatorTop = (48 - 15)
        // / 2 = 16.
        int dividerHeightPx = (int) (Math.min(Math.max(0.0f, this.dividerHeight), 1.0f) * ((float) height));
        TabColorizer tabColorizer = this.customColorizer != null ? this.customColorizer : this.defaultColorizer;
        if (tabCount > 0) {
            View selectedTitle = getChildAt(this.selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            // Interpolation is skipped at offset 0 and on the last tab, which has no right
            // neighbour.
            if (this.selectionOffset > 0.0f && this.selectedPosition < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if (color != nextColor) {
                    float f = 1.0f - this.selectionOffset;
                    // Each ARGB channel is blended linearly: offset 0.25 takes 25% of the next
                    // color and 75% of the current one.
                    color = Color.argb((int) ((((float) Color.alpha(nextColor)) * this.selectionOffset) + (((float) Color.alpha(color)) * f)), (int) ((((float) Color.red(nextColor)) * this.selectionOffset) + (((float) Color.red(color)) * f)), (int) ((((float) Color.green(nextColor)) * this.selectionOffset) + (((float) Color.green(color)) * f)), (int) ((((float) Color.blue(nextColor)) * this.selectionOffset) + (((float) Color.blue(color)) * f)));
                }
                View nextTitle = getChildAt(this.selectedPosition + 1);
                // Bounds slide the same way: a left of 0 moving toward a next left of 100 at
                // offset 0.25 gives 25.
                left = (int) ((((float) left) * (1.0f - this.selectionOffset)) + (((float) nextTitle.getLeft()) * this.selectionOffset));
                right = (int) ((((float) right) * (1.0f - this.selectionOffset)) + (((float) nextTitle.getRight()) * this.selectionOffset));
            }
            this.indicatorPaint.setColor(color);
            // The indicator is a bar selectedIndicatorThickness tall along the bottom edge.
            canvas.drawRect((float) left, (float) (height - this.selectedIndicatorThickness), (float) right, (float) height, this.indicatorPaint);
        }
        if (this.showBottomBorder) {
            canvas.drawRect(0.0f, (float) (height - this.bottomBorderThickness), (float) getWidth(), (float) height, this.bottomBorderPaint);
        }
        int separatorTop = (height - dividerHeightPx) / 2;
        // One divider at the right edge of each tab except the last.
        for (int i = 0; i < tabCount - 1; i++) {
            View child = getChildAt(i);
            this.dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine((float) child.getRight(), (float) separatorTop, (float) child.getRight(), (float) (separatorTop + dividerHeightPx), this.dividerPaint);
        }
    }

    private static int withAlpha(int color, byte alpha) {
        // Keeps the RGB channels and replaces only the alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
