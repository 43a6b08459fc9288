/*
 * Attaches one helper to each View, caches it in a weak-keyed map, and forwards matrix, visibility
 * and animating calls to a TransformDelegate that is chosen when the helper is first created. The
 * helper holds its view only through a WeakReference, so instance methods do nothing or return
 * null once the view is collected. Both caches are cleared when the shared dispatcher's clear
 * listener runs. The static Camera, Matrix and rect scratch objects are shared by all callers.
 */
package com.tool.ui.flux.view;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.tool.android.CompatUtils;
import com.tool.ui.flux.DispatcherHolder;
import com.tool.ui.flux.FluxListener;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

@SuppressLint("InlinedApi")
public final class ViewTransformer {
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private static final int MODE_NONE = 0, MODE_MATRIX = 1, MODE_CAMERA = 2;
    private static final float[] TEMP_POINT = new float[2];
    /**
     * Keys are weak, so an entry disappears once its View is collected.
     */
    static final WeakHashMap viewHelpers = new WeakHashMap(128);
    /**
     * Maps a view to Integer mode bits that forView reads only when it first builds that view's
     * helper; a missing entry counts as 0.
     */
    static final WeakHashMap viewFlags = new WeakHashMap(32);
    private static final FluxListener clearListener = new FluxListener() {
        @Override
        public void onChanged() {
            viewHelpers.clear();
            viewFlags.clear();
        }
    };

    static {
        // The static block adds the clear listener once, when the class is initialised, and
        // addListener would skip a duplicate anyway.
        DispatcherHolder.getDispatcher().addListener(clearListener);
    }

    public static final boolean CAN_USE_MATRIX;
    public static final boolean CAN_USE_CAMERA;

    static final Camera CAMERA_SCRATCH;
    static final Matrix MATRIX_SCRATCH;
    static final RectF RECT_F_SCRATCH;
    static final Rect RECT_SCRATCH;

    static {
        // Both flags are fixed at class load and decide which delegate forView builds.
        CAN_USE_MATRIX = CompatUtils.isVersionAtLeast(11);
        CAN_USE_CAMERA = CompatUtils.isVersionAtLeast(12);
        CAMERA_SCRATCH = new Camera();
        MATRIX_SCRATCH = new Matrix();
        RECT_F_SCRATCH = new RectF();
        RECT_SCRATCH = new Rect();
    }

    protected int pivotX = 0;
    protected int pivotY = 0;
    protected int pivotZ = 0;
    protected boolean dirty = false;
    private int visibilityFlags = 0;

    private final TransformDelegate delegate;
    private final WeakReference viewRef;

    private ViewTransformer(TransformDelegate delegate, WeakReference ref) {
        this.delegate = delegate;
        this.viewRef = ref;
    }

    private View getView() {
        return (View) viewRef.get();
    }

    public final Matrix getMatrix() {
        // Returns null without calling the delegate once the view has been collected.
        return getView() != null ? delegate.getMatrix() : null;
    }

    public final ViewTransformer stop() {
        return setAnimating(false);
    }

    public final ViewTransformer setAnimating(boolean running) {
        if (getView() != null) {
            delegate.setAnimating(running);
        }

        return this;
    }

    /**
     * A view that already has a helper routes visibility through its delegate, any other view is
     * set directly, and a null view is ignored.
     */
    public static void setVisibility(View v, int visibility) {
        if (v != null) {
            if (viewHelpers.containsKey(v)) {
                ViewTransformer helper = forView(v);
                helper.delegate.setVisibility(visibility);
            } else {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * Gives the view's transformed bounds in parent coordinates. Example: a 100x50 view at left
     * 10, top 20, scaled by 2 about its origin, maps 0,0,100,50 to 0,0,200,100, and the offset
     * gives 10,20,210,120. With no matrix or an identity one, the plain layout bounds are used.
     */
    public static void getTransformedBounds(View view, RectF outRect) {
        Matrix matrix = null;
        if (isTransformed(view)) {
            ViewTransformer helper = forView(view);
            if (helper.getView() != null) {
                matrix = helper.delegate.getLocalMatrix();
            }
        } else if (CAN_USE_MATRIX) {
            matrix = view.getMatrix();
        }
        if (matrix == null || matrix.isIdentity()) {
            outRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } else {
            outRect.set(0, 0, view.getWidth(), view.getHeight());
            matrix.mapRect(outRect);
            outRect.offset(view.getLeft(), view.getTop());
        }
    }

    //静态方法
    public static ViewTransformer forView(View view) {
        // Builds the helper on the first request and returns the cached one after that, so the
        // flags at that moment fix the delegate type. With matrix support, ViewTransformAnimation
        // is used only when the MODE_MATRIX bit is set and camera support is absent; otherwise
        // ViewTransformMatrix is used. Without matrix support, ViewTransformAnimation is always
        // used. The helper and its delegate share one WeakReference.
        if (view == null) {
            throw new RuntimeException("View can't be null");
        } else {
            Integer loadMode = (Integer) viewFlags.get(view);
            int viewFlag = loadMode != null ? loadMode : 0;

            ViewTransformer helper = (ViewTransformer) viewHelpers.get(view);
            if (helper == null) {
                WeakReference ref = new WeakReference(view);
                TransformDelegate delegate = CAN_USE_MATRIX
                        ? (((viewFlag & MODE_MATRIX) != 0) && !CAN_USE_CAMERA
                        ? new ViewTransformAnimation(ref)
                        : new ViewTransformMatrix(ref))
                        : new ViewTransformAnimation(ref);
                helper = new ViewTransformer(delegate, ref);
                viewHelpers.put(view, helper);
            }

            return helper;
        }
    }

    public static boolean isTransformed(View view) {
        // Compares the exact class, so a subclass of ViewTransformAnimation does not count; a null
        // view throws NullPointerException.
        return view.getAnimation() != null && view.getAnimation().getClass() == ViewTransformAnimation.class;
    }

    /**
     * Finds the scale factor the camera applies at depth pivotZ by mapping a radius of 100 through
     * the z-translated camera matrix and dividing by 100. The save and restore calls leave the
     * shared camera as it was.
     */
    static float getDepthScale(float pivotZ) {
        CAMERA_SCRATCH.save();
        CAMERA_SCRATCH.translate(0, 0, pivotZ);
        CAMERA_SCRATCH.getMatrix(MATRIX_SCRATCH);
        CAMERA_SCRATCH.restore();
        return MATRIX_SCRATCH.mapRadius(100) / 100;
    }
}
