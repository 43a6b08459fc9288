/*
 * Reads an image file's width and height without decoding its pixels. inJustDecodeBounds makes
 * decodeFile fill only the Options fields. An empty path returns null.
 */
package com.bribeza.base.util;

import android.graphics.BitmapFactory;

public final class ImageUtil {
    public static int[] getImageSize(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
