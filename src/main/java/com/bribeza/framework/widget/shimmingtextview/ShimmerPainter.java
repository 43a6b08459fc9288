package com.bribeza.framework.widget.shimmingtextview;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shimmer state of a ShimmerTextView: a gradient of the text colour with a white band in the
 * middle, one view wide, that onDraw shifts by twice gradientX.
 */
final class ShimmerPainter {
    private static final int REFLECTION_COLOR = 0xFFFFFFFF;

    final View view;
    final Paint paint;
    final Matrix matrix = new Matrix();
    LinearGradient shader;
    float gradientX;
    /** Set by the first size change, when the shader exists. */
    boolean active;
    /** Drawing through the shader, while a sweep runs. */
    boolean enabled;
    ShimmerCallback callback;
    private int textColor;

    /**
     * The view declares no shimmer attributes of its own, so attrs adds nothing.
     */
    ShimmerPainter(View view, Paint paint, AttributeSet attrs) {
        this.view = view;
        this.paint = paint;
    }

    void setTextColor(int color) {
        textColor = color;
        if (active) {
            initShader();
        }
    }

    /**
     * The band starts just left of the view, so a sweep of gradientX from 0 to the width carries
     * it across the text.
     */
    void initShader() {
        shader = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{textColor, REFLECTION_COLOR, textColor},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        if (paint.getShader() != null) {
            paint.setShader(shader);
        }
    }
}
