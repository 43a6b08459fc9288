/*
 * Crossfades an ImageView from what it currently shows to the newly loaded bitmap over
 * fadeDuration milliseconds, 1000, using a two-layer TransitionDrawable. Any other kind of
 * ImageAware just gets the bitmap set.
 */
package com.bribeza.music.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

final class TransitionBitmapDisplayer
        implements BitmapDisplayer {

    private final int fadeDuration;

    public TransitionBitmapDisplayer() {
        fadeDuration = 1000;
    }

    @Override
    public final void display(final Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        Drawable oldDrawable;
        if (imageAware instanceof ImageViewAware) {
            // get current drawable, if not defined, create one with alpha 0 (invisible)
            ImageView iv = (ImageView) imageAware.getWrappedView();
            oldDrawable = iv.getDrawable();
            if (oldDrawable == null) {
                oldDrawable = new ColorDrawable(Color.TRANSPARENT);
            } else if (oldDrawable instanceof TransitionDrawable) {
                // A view still holding an earlier transition uses that transition's layer 1, its
                // latest image, as the starting point, so transitions never nest.
                oldDrawable = ((TransitionDrawable) oldDrawable).getDrawable(1);
            } else if (!(oldDrawable instanceof BitmapDrawable)) {
                // Other drawables, such as a non-bitmap placeholder, are dropped and the fade
                // starts from transparent.
                oldDrawable = new ColorDrawable(Color.TRANSPARENT);
            }

            // The new BitmapDrawable takes its density from Resources.getSystem(), not from the
            // app's resources.
            final TransitionDrawable transitionDrawable =
                    new TransitionDrawable(new Drawable[] {
                                                   oldDrawable,
                                                   new BitmapDrawable(Resources.getSystem(), bitmap)
                                           });

            iv.setImageDrawable(transitionDrawable);

            transitionDrawable.startTransition(fadeDuration);
        } else {
            imageAware.setImageBitmap(bitmap);
        }
    }
}
