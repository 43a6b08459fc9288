/*
 * Checks that drawables created from one PathVectorDrawable's constant state each scale their own
 * path when given bounds, leaving the source drawable's path at its intrinsic size.
 */
package com.tool.ui.vector;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Vectors as VectorDecoder builds them, sized by the views that show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PathVectorDrawableTest {

    /**
     * Reads the first path held by the drawable's constant state and measures it exactly, because
     * computeBounds is called with true.
     */
    private static RectF pathBounds(PathVectorDrawable drawable) {
        RectF bounds = new RectF();
        ((VectorState) drawable.getConstantState()).paths[0].computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void drawablesOfOneVectorShownAtTwoSizesEachScaleTheirOwnPaths() {
        Path square = new Path();
        square.addRect(0, 0, 10, 10, Path.Direction.CW);
        // A 10 by 10 square in a vector whose intrinsic size is also 10 by 10, so any bounds scale
        // the path by bounds divided by 10.
        PathVectorDrawable icon = new PathVectorDrawable(10, 10, new byte[] {5}, null, null, new Path[] {square});
        PathVectorDrawable small = (PathVectorDrawable) icon.getConstantState().newDrawable();
        PathVectorDrawable large = (PathVectorDrawable) icon.getConstantState().newDrawable();

        small.setBounds(0, 0, 20, 20);
        large.setBounds(0, 0, 30, 30);

        // 20 over 10 gives scale 2, turning the square into 0 to 20; the 30 by 30 drawable gets
        // scale 3, giving 0 to 30.
        assertEquals(new RectF(0, 0, 20, 20), pathBounds(small));
        assertEquals(new RectF(0, 0, 30, 30), pathBounds(large));
        // The source icon was never given bounds, so its path must still be the unscaled 10 by 10
        // square.
        assertEquals(new RectF(0, 0, 10, 10), pathBounds(icon));
    }
}
