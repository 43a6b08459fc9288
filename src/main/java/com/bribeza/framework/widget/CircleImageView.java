/*
 * ImageView that, by default, draws its image cropped to a filled circle. Every way of setting an
 * image also keeps a Bitmap of it, converting drawables that are not bitmaps. updateShader turns
 * that bitmap into a BitmapShader, scaled to cover the view and centered, and onDraw paints one
 * circle with it. Size changes rebuild the shader, and turning circleCrop off falls back to normal
 * ImageView drawing.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // -- fields --------------------------------------------------------------

    private final RectF bounds;

    private final Matrix matrix;

    private final Paint paint;

    private Bitmap bitmap;

    private BitmapShader shader;

    private int bitmapWidth;

    private int bitmapHeight;

    private float radius;

    /**
     * False during the superclass constructor. An image set then, before bounds, matrix and paint
     * exist, only sets pendingUpdate instead of building the shader.
     */
    private boolean ready;

    private boolean circleCrop;

    private boolean pendingUpdate;

    // -- constructors --------------------------------------------------------

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CircleImageView(Context context, AttributeSet attributeSet,
                           int defStyle) {
        super(context, attributeSet, defStyle);
        bounds = new RectF();
        circleCrop = true;
        matrix = new Matrix();
        paint = new Paint();
        ready = true;

        // Fields without initializers keep values written during super(), so a flag set there
        // survives and the deferred shader is built here.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    // -- manipulation --------------------------------------------------------

    public final void setCircleCrop(boolean doCircleCrop) {
        // Takes effect on the next draw; no invalidate is requested here.
        this.circleCrop = doCircleCrop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        if (circleCrop)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        else
            super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resource) {
        super.setImageResource(resource);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        // A BitmapDrawable gives its bitmap directly. Other drawables are drawn into a new
        // ARGB_8888 bitmap at their intrinsic size, and a ColorDrawable, which has no intrinsic
        // size, into a 2x2 bitmap.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable)
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            else
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!ready)
            pendingUpdate = true;
        else if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setAntiAlias(true);
            paint.setShader(shader);
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            // Before layout, getWidth and getHeight are 0; onSizeChanged rebuilds the shader once
            // real sizes arrive.
            bounds.set(0.0F, 0.0F, getWidth(), getHeight());
            // Half the larger side, e.g. a 200x100 view gets radius 100, so the circle centered at
            // (100, 50) overflows the shorter side.
            radius = Math.max(bounds.height() / 2.0F, bounds.width() / 2.0F);
            matrix.set(null);
            float scale;
            float dy;
            float dx;
            // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to
            // the view height and centered horizontally; otherwise it is scaled to the width.
            // Example: a 200x100 bitmap in a 100x100 view gets scale 1 and dx = (100 - 200) / 2 =
            // -50.
            if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight) {
                scale = bounds.height() / bitmapHeight;
                dy = 0.0F;
                dx = (bounds.width() - scale * bitmapWidth) * 0.5F;
            } else {
                scale = bounds.width() / bitmapWidth;
                dy = (bounds.height() - scale * bitmapHeight) * 0.5F;
                dx = 0.0F;
            }
            matrix.setScale(scale, scale);
            // Offsets get 0.5 added and are truncated to int, e.g. dx 12.6 becomes 13 and dx -50
            // becomes -49.
            matrix.postTranslate((int) (0.5F + dx) + bounds.left, (int) (0.5F + dy) + bounds.top);
            shader.setLocalMatrix(matrix);
            invalidate();
        }
    }
}
