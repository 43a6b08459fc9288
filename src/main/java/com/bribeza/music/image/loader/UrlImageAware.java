/*
 * Lets ImageLoaderHelper.loadImage run a load with no view. It reports no size, scale type or
 * view, is never collected, and accepts every set call without storing anything, so the bitmap
 * reaches only the listener.
 */
package com.bribeza.music.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

final class UrlImageAware implements ImageAware {
    private String uri;
    public UrlImageAware(String url) {
        this.uri = url;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public ViewScaleType getScaleType() {
        return null;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        // The id follows the url, so two instances for the same url report the same id; a null url
        // falls back to the object's own hashCode.
        return uri == null ? hashCode() : uri.hashCode();
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        // The bitmap is discarded; returning true reports the call as handled.
        return true;
    }

    @Override
    public boolean setImageDrawable(Drawable d) {
        return true;
    }
}
