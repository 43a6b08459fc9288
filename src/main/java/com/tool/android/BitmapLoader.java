/*
 * Decodes an image from a file or asset stream and can rescale it to a target size.
 * loadScaledBitmap opens the stream through StreamOpener and decodes it with BitmapFactory.Options
 * reused per thread. When a target dimension is given, it draws the decoded bitmap through a
 * scaling Canvas into a new bitmap of the computed size. The static block sets filtering and
 * anti-aliasing on the Paint, and every call shares that Paint and the scale Matrix.
 */
package com.tool.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader
{
    private static final Paint paint = new Paint();
    private static final Matrix scaleMatrix = new Matrix();
    /**
     * Holds one BitmapFactory.Options per thread, so the 16 KB decode buffer is allocated once per
     * thread and not once per call.
     */
    private static final ThreadLocal optionsCache = new ThreadLocal();

    public static Bitmap loadScaledBitmap(int sourceType, String srcPath, int targetWidth, int targetHeight, Rect outPadding, Bitmap.Config config)
    {
        InputStream is = StreamOpener.openStream(sourceType, srcPath);
        Bitmap bitmap;
        // A source that cannot be opened yields null without any decode attempt.
        if (is == null)
            bitmap = null;
        else {
            Bitmap bitmap1 = null;
            BitmapFactory.Options options = (BitmapFactory.Options)optionsCache.get();
            if (options == null) {
                options = new BitmapFactory.Options();
                options.inDither = false;
                options.inScaled = false;
                options.inSampleSize = 1;
                options.inTempStorage = new byte[16384];
                optionsCache.set(options);
            }
            // These two fields are set on every call because the cached options keep whatever the
            // previous call on this thread left in them.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;

            Bitmap orig = BitmapFactory.decodeStream(is, outPadding, options);
            if (orig == null)
                bitmap1 = null;
            else {
                // Density 0 stops the bitmap from being scaled again for screen density when it is
                // drawn.
                orig.setDensity(0);
                if ((targetWidth != -1) || (targetHeight != -1))
                {
                    int width = orig.getWidth();
                    int height = orig.getHeight();
                    // A dimension given as -1 is free and gets a scale of 0, so the max below
                    // picks the scale of the dimension that was given.
                    float sx = targetWidth != -1 ? (float)targetWidth / width : 0.0F;
                    float sy = targetHeight != -1 ? (float)targetHeight / height : 0.0F;

                    float scale = Math.max(sx, sy);

                    // Example: a 400x300 image with target 200 x -1 gives sx 0.5 and sy 0, so
                    // height becomes round(300 * 0.5) = 150 and the result is 200x150. When both
                    // targets are given, the image is stretched to exactly that size and the
                    // aspect ratio is not kept.
                    if (targetWidth == -1) {
                        width = Math.round(width * scale);
                        height = targetHeight;
                    } else if (targetHeight == -1) {
                        height = Math.round(height * scale);
                        width = targetWidth;
                    } else {
                        width = targetWidth;
                        height = targetHeight;
                    }
                    // When the size is unchanged, the decoded bitmap is returned without a copy.
                    if (width != orig.getWidth() || height != orig.getHeight())
                    {
                        bitmap1 = Bitmap.createBitmap(width, height, orig.getConfig());
                        bitmap1.setDensity(0);
                        Canvas canvas = new Canvas();
                        int outWidth = orig.getWidth(); int outHeight = orig.getHeight();
                        if ((width == outWidth) && (height == outHeight))
                            canvas.setMatrix(null);
                        else {
                            scaleMatrix.setScale((float)width / outWidth, 
                                    (float)height / outHeight);
                            canvas.setMatrix(scaleMatrix);
                        }
                        canvas.setBitmap(bitmap1);
                        canvas.drawBitmap(orig, 0.0F, 0.0F, paint);
                        // The source bitmap is recycled once it has been copied, so callers only
                        // ever hold the scaled bitmap.
                        orig.recycle();
                    }
                    else
                    {
                        bitmap1 = orig;
                    }
                } else {
                    bitmap1 = orig;
                }
            }
            bitmap = bitmap1;
            try
            {
                // A failure to close the stream is ignored, and the decoded bitmap is still
                // returned.
                is.close();
            }
            catch (IOException e)
            {
            }
        }
        return bitmap;
    }

    static {
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }
}
