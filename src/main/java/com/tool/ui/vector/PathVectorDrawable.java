/*
 * Draws a compact vector image held in VectorState: a verb byte stream plus arrays of numbers,
 * palette colors and prebuilt Paths. draw consumes these strictly in order, with one cursor per
 * array. onBoundsChange picks a uniform scale. Coordinates are multiplied by that scale at draw
 * time, while the Paths are transformed in place when it changes. A tint list drives the default
 * fill color, and per-slot tint lists in the state rewrite palette entries.
 */
package com.tool.ui.vector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.tool.android.CompatUtils;
import com.tool.ui.density.DensityUtils;

public final class PathVectorDrawable extends Drawable {
    /**
     * Shared by every instance; draw sets color, filter and style before each shape, but width,
     * cap, join and dash only when a stroke verb is present.
     */
    private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final RectF ovalRect = new RectF();
    private static final Matrix scaleMatrix = new Matrix();
    /**
     * When CompatUtils.isVersionIn reports Jelly Bean, onBoundsChange replaces each transformed
     * path with a new copy.
     */
    private static final boolean legacyPathCopy = CompatUtils.isVersionIn(new int[]{Build.VERSION_CODES.JELLY_BEAN});
    
    private ColorFilter colorFilter = null;
    /**
     * Default fill for shapes without their own fill color; 0 turns those fills off.
     */
    int currentColor = 0; // defaults to transparent;
    private final VectorState state;
    ColorStateList tintList = null;

    /**
     * Returns whether the color changed, so callers invalidate only then.
     */
    private boolean setCurrentColor(final int currentColor) {
        if (this.currentColor == currentColor) {
            return false;
        }
        this.currentColor = currentColor;
        final int[] colors = state.colors;
        // a single-entry palette follows the current color
        if (colors != null && colors.length == 1) {
            colors[0] = currentColor;
        }
        return true;
    }

    public final PathVectorDrawable resetTint() {
        // 0xff333333 is opaque dark grey; a redraw is requested only when the color actually
        // changes.
        if (setCurrentColor(0xff333333)) {
            invalidateSelf();
        }
        tintList = null;
        return this;
    }

    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    protected final boolean onStateChange(final int[] state) {
        boolean changed = false;
        if (tintList != null) {
            // A state list without a match yields 0, which switches default fills off.
            changed |= setCurrentColor(tintList.getColorForState(state, 0));
        }
        if (this.state.tintLists != null) {
            final int[] colors = this.state.colors;
            int index = 0;
            int color;
            // Entries line up with palette slots by index, so colors must be at least as long as
            // tintLists; null entries leave their slot as is.
            for (final ColorStateList tintList : this.state.tintLists) {
                if (tintList != null
                        && colors[index] != (color = tintList.getColorForState(state, 0))) {
                    colors[index] = color;
                    changed = true;
                }
                ++index;
            }
        }
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public final void draw(final Canvas canvas) {
        final Paint paint = strokePaint;
        paint.setColorFilter(colorFilter);
        final VectorState state = this.state;
        final float scale = state.scale;
        final byte[] verbs = state.verbs;
        final int[] colors = state.colors;
        final float[] points = state.points;
        final Path[] paths = state.paths;
        // Cursors start at -1 and are pre-incremented, so each read takes the next unused entry of
        // its array.
        final int defaultColor = this.currentColor;
        int execute = -1;
        final int vmax = verbs.length - 1;
        int pathindex = -1;
        int pnum = -1;
        int cnum = -1;
        // Each pass reads optional modifier verbs and then exactly one shape verb; the stream must
        // end with a shape verb or the next read runs past the array.
        while (execute < vmax) {
            byte verb = verbs[++execute];
            // 16: explicit fill color
            if (verb == 16) {
                verb = verbs[++execute];
                paint.setColor(colors[++cnum]);
            } else {
                paint.setColor(defaultColor);
            }
            int strokeColor;
            // 17: stroke color, optionally followed by width (18), cap (19), join (20) and dash (21)
            if (verb == 17) {
                verb = verbs[++execute];
                strokeColor = colors[++cnum];
                if (verb == 18) {
                    verb = verbs[++execute];
                    paint.setStrokeWidth(points[++pnum] * scale);
                } else {
                    // Without an explicit width the stroke is one density-independent pixel, e.g.
                    // 2 at density 2.0, and ignores the drawable's scale.
                    paint.setStrokeWidth(DensityUtils.getDensity());
                }
                if (verb == 19) {
                    verb = verbs[++execute];
                    switch ((int) points[++pnum]) {
                        case 1:
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            break;
                        case 2:
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            break;
                        case 3:
                            paint.setStrokeCap(Paint.Cap.SQUARE);
                            break;
                        default:
                            throw new RuntimeException("invalid stroke cap");
                    }
                } else {
                    paint.setStrokeCap(Paint.Cap.BUTT);
                }
                if (verb == 20) {
                    verb = verbs[++execute];
                    switch ((int) points[++pnum]) {
                        case 1:
                            paint.setStrokeJoin(Paint.Join.MITER);
                            break;
                        case 2:
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            break;
                        case 3:
                            paint.setStrokeJoin(Paint.Join.BEVEL);
                            break;
                        default:
                            throw new RuntimeException("invalid stroke join");
                    }
                } else {
                    paint.setStrokeJoin(Paint.Join.MITER);
                }
                if (verb == 21) {
                    verb = verbs[++execute];
                    // Dash data is a count, that many intervals scaled like coordinates, then an
                    // unscaled phase: {2, 4, 2, 0} at scale 2 gives intervals {8, 4} and phase 0.
                    final float[] dashedPattern = new float[(int) points[++pnum]];
                    for (int i = 0; i < dashedPattern.length; ++i) {
                        dashedPattern[i] = points[++pnum] * scale;
                    }
                    paint.setPathEffect(new DashPathEffect(dashedPattern, points[++pnum]));
                } else {
                    paint.setPathEffect(null);
                }
            } else {
                // Without a stroke verb the stroke color is 0, which skips the outline draws
                // below.
                strokeColor = 0;
            }
            // shape: 1 line, 2 rect, 3 circle, 4 oval, 5 path
            switch (verb) {
                case 1:
                    // A line is stroke-only; without a stroke verb it is drawn with color 0.
                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(points[++pnum] * scale,
                            points[++pnum] * scale, points[++pnum] * scale, points[++pnum] * scale, paint);
                    break;
                case 2: {
                    // Left, top, right, bottom; pnum moves past all four first so fill and stroke
                    // read the same slots.
                    final int start = pnum + 1;
                    pnum += 4;
                    // Fill is skipped only when the color is exactly 0.
                    if (paint.getColor() != 0) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(points[start] * scale, points[start + 1] * scale, points[start + 2] * scale, points[start + 3] * scale, paint);
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(points[start] * scale,
                                points[start + 1] * scale, points[start + 2] * scale, points[start + 3] * scale, paint);
                    }
                    break;
                }
                case 3: {
                    // Center x, center y and radius.
                    final int start = pnum + 1;
                    pnum += 3;
                    if (paint.getColor() != 0) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(points[start] * scale, points[start + 1] * scale, points[start + 2] * scale, paint);
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(points[start] * scale, points[start + 1] * scale, points[start + 2] * scale, paint);
                    }
                    break;
                }
                case 4:
                    ovalRect.left = points[++pnum] * scale;
                    ovalRect.top = points[++pnum] * scale;
                    ovalRect.right = points[++pnum] * scale;
                    ovalRect.bottom = points[++pnum] * scale;
                    if (paint.getColor() != 0) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawOval(ovalRect, paint);
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawOval(ovalRect, paint);
                    }
                    break;
                case 5: {
                    // Paths already match the current scale from onBoundsChange, so no factor is
                    // applied here.
                    final Path path = paths[++pathindex];
                    if (paint.getColor() != 0) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, paint);
                    }
                    break;
                }
                default:
                    throw new RuntimeException("invalid shape type");
            }
        }
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        // The smaller ratio keeps the aspect: 24-by-24 artwork in 48-by-36 bounds gets 1.5.
        final float scale = Math.min((float) bounds.width() / (float) state.width,
                (float) bounds.height() / (float) state.height);
        // Empty bounds keep the old scale; storing 0 would make the next ratio, scale /
        // state.scale, infinite.
        if (scale == 0f) {
            return;
        }
        if (state.scale != scale) {
            Path[] paths;
            if ((paths = state.paths) != null) {
                final Matrix matrix;
                // Paths are stored at the last scale, so they are scaled by the ratio: going from
                // 1.5 to 3 transforms them by 2.
                final float scaledown = scale / state.scale;
                (matrix = scaleMatrix).setScale(scaledown, scaledown);
                int index = 0;
                if (legacyPathCopy) {
                    for (int length = paths.length - 1; index <= length; ++index) {
                        final Path path = paths[index];
                        path.transform(matrix);
                        // store a fresh copy of the transformed path
                        paths[index] = new Path();
                        paths[index].set(path);
                    }
                } else {
                    for (final Path path : paths) {
                        path.transform(matrix);
                    }
                }
            }

            // Set only after the paths are transformed, so it describes their current size.
            state.scale = scale;

            invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(final ColorFilter filter) {
        if (colorFilter != filter) {
            colorFilter = filter;
            invalidateSelf();
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        return state.width;
    }

    @Override
    public final int getIntrinsicHeight() {
        return state.height;
    }

    @Override
    public final boolean isStateful() {
        return tintList != null || state.tintLists != null;
    }

    @Override
    public final ConstantState getConstantState() {
        // Returns the live state; callers get separate paths only through its newDrawable.
        return state;
    }

    @Override
    public final Object clone() {
        final VectorState state;
        // The clone gets its own palette, paths and tint-list array; verbs and points stay shared,
        // since no code here writes them.
        if ((state = new VectorState(this.state)).colors != null) {
            final int[] colors = state.colors;
            state.colors = new int[colors.length];
            System.arraycopy(colors, 0, state.colors, 0, colors.length);
        }
        state.copyPaths();
        if (state.tintLists != null) {
            final ColorStateList[] tintLists = state.tintLists;
            state.tintLists = new ColorStateList[tintLists.length];
            System.arraycopy(tintLists, 0, state.tintLists, 0, tintLists.length);
        }
        return new PathVectorDrawable(state);
    }

    PathVectorDrawable(final int width, final int height,
                       final byte[] verbs, final int[] colors,
                       final float[] points, final Path[] paths) {
        // Only verbs is checked; a verb that needs colors, points or paths fails in draw if that
        // array is null or too short.
        if (verbs == null) {
            throw new IllegalArgumentException();
        }
        state = new VectorState(width, height, verbs, colors, points, paths);
    }

    protected PathVectorDrawable(final VectorState state) {
        this.state = state;
    }
}
