/*
 * Draws a semi-transparent black strip along the bottom edge. The strip's left end moves right as
 * download progress grows on a 0-360 scale. Size changes place the strip, and setProgress trims
 * it.
 */
package com.bribeza.music.view.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bribeza.music.gp.R;

public class ThemeDownloadProgressView extends View {
    private static final String TAG = ThemeDownloadProgressView.class
            .getSimpleName();

    private Paint paint;
    private RectF bounds;
    private float progress;

    public ThemeDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0x66000000);
        bounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.left = 0;
        // The strip height comes from a dimension resource and is anchored to the bottom edge;
        // left is reset to 0 here, so the full strip shows.
        bounds.top = h - getResources().getDimensionPixelSize(R.dimen.theme_progress_bar_height);
        bounds.right = w;
        bounds.bottom = h;
    }

    public final float getProgress() {
        return progress;
    }

    // progress runs from 0 to 360; the bar shrinks from the left as it grows
    public final void setProgress(float progress) {
        this.progress = progress;
        // Example: a width of 300 and progress of 90 give a left edge of 75, leaving 225 pixels of
        // strip.
        bounds.left = getWidth() * progress / 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }
}
