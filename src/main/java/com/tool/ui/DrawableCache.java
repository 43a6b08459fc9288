/*
 * Hands out drawables for image paths, reusing a decoded bitmap while it is still reachable and
 * decoding it again once it is gone. getDrawable keeps only weak references, keyed by the hash of
 * path, type, width and height. Paddings read back from BitmapLoader are scaled by the density
 * factor and stored per key. They are used when the bitmap carries a nine-patch chunk; any other
 * bitmap is wrapped in a SafeBitmapDrawable.
 */
package com.tool.ui;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.tool.android.AppContext;
import com.tool.android.BitmapLoader;
import com.tool.ui.drawable.ScaledNinePatchDrawable;
import com.tool.ui.drawable.SafeBitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 图片缓存类
 *
 */
public final class DrawableCache {
    /**
     * Null until the first bitmap with a non-empty padding; it then maps a key hash to a
     * density-scaled copy of that padding.
     */
    private SparseArray paddingByKey;
    /**
     * Maps the hash of the full key to a Pair of that key and a weak reference to its bitmap.
     */
    private final SparseArray bitmapRefs = new SparseArray();

    /**
     * Scratch rectangle shared by every call and instance: handed to BitmapLoader and read back
     * right after the load.
     */
    private static final Rect sharedPadding = new Rect();
    private static float density = 1;

    static {
        AppContext.checkInitialized();
        // Density relative to 320 dpi: 480 dpi gives 1.5 and 240 dpi gives 0.75.
        density = AppContext.appContext.getResources().getDisplayMetrics().densityDpi / 320f;

    }

    /**
     * Get cached or create drawable from path.
     */
    public final Drawable getDrawable(final String path, int pathType, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final String key;
        Bitmap bitmap = null;

        // Negative sizes other than -1 are clamped to 0, so -5 and 0 share a key while -1 stays
        // distinct.
        if (width != -1) {
            width = Math.max(width, 0);
        }
        if (height != -1) {
            height = Math.max(height, 0);
        }
        key = path + "|" + pathType + "|" + width + "|" + height;
        final int hashKey = key.hashCode();
        Pair<String, WeakReference<Bitmap>> bitmapWref = (Pair<String, WeakReference<Bitmap>>) bitmapRefs.get(hashKey);
        // The stored key tells colliding hashes apart; a collision counts as a miss, and the new
        // bitmap then takes over that slot.
        if (bitmapWref != null && key.equals(bitmapWref.first)) {
            bitmap = bitmapWref.second.get();
        }
        // decode again when the cached bitmap is gone or recycled
        if (bitmap == null || bitmap.isRecycled()) {
            // recycle the old bitmap to as soon as possible free memory if the bitmap is unsuitable
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            final Rect padding;
            padding = sharedPadding;
            String log = "createBitmap : " + path + " type: " + pathType;

            // sharedPadding goes in as the padding argument and is copied into paddingByKey below,
            // before any other call can reuse it.
            bitmap = BitmapLoader.loadScaledBitmap(pathType, path, width, height,padding, Bitmap.Config.ARGB_8888);
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            bitmapRefs.put(hashKey, new Pair<String, WeakReference<Bitmap>>(key, new WeakReference<Bitmap>(bitmap)));
            if (paddingByKey != null) {
                paddingByKey.remove(hashKey);
            }
            if (sharedPadding.left > 0 || sharedPadding.right > 0 || sharedPadding.top > 0 || sharedPadding.bottom > 0) {
                if (density != 1) {
                    // Example: left 10 at density 1.5 becomes 15; the cast truncates, so 7 becomes
                    // 10.
                    sharedPadding.left = (int) (sharedPadding.left * density);
                    sharedPadding.right = (int) (sharedPadding.right * density);
                    sharedPadding.top = (int) (sharedPadding.top * density);
                    sharedPadding.bottom = (int) (sharedPadding.bottom * density);
                }
                if (paddingByKey == null) {
                    paddingByKey = new SparseArray();
                }
                paddingByKey.put(hashKey, new Rect(sharedPadding));
            }
        }
        Drawable drawable;
        final byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            // With no stored padding the nine-patch gets an empty rect; sharedPadding is cleared
            // because it may still hold another bitmap's values.
            if (paddingByKey == null || paddingByKey.indexOfKey(hashKey) < 0) {
                sharedPadding.setEmpty();
                drawable = new ScaledNinePatchDrawable(bitmap, chunk, sharedPadding, density).self();
            } else {
                drawable = new ScaledNinePatchDrawable(bitmap, chunk, (Rect) paddingByKey.get(hashKey), density).self();
            }

        } else {
            drawable = new SafeBitmapDrawable(bitmap).self();
        }
        return drawable;
    }


    /**
     * Forgets every weak reference and padding without recycling bitmaps, so drawables already
     * handed out keep drawing.
     */
    public final void clearCache() {
        if (bitmapRefs != null) {
            bitmapRefs.clear();
        }
        if (paddingByKey != null) {
            paddingByKey.clear();
            paddingByKey = null;
        }
    }
}
