/*
 * Shows a loaded bitmap at once, then fades the view in from 20% to full opacity over fadeDuration
 * milliseconds, but only when the bitmap came from the network.
 */
package com.bribeza.music.image.loader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

final class FadeBitmapDisplayer extends FadeInBitmapDisplayer {

    /**
     * display() reads this field, not the 300 passed to super, so changing it changes the fade for
     * every preset that shares this displayer instance.
     */
    int fadeDuration = 300;

    public FadeBitmapDisplayer() {
        super(300);
    }

    @Override
    public final void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
        // Memory and disk cache hits skip the animation and simply appear.
        if (loadedFrom == LoadedFrom.NETWORK) {
            View imageView = imageAware.getWrappedView();
            int durationMillis = fadeDuration;

            if (imageView != null) {
                AlphaAnimation fadeAnim = new AlphaAnimation(0.2f, 1.0f);
                fadeAnim.setDuration(durationMillis);
                imageView.startAnimation(fadeAnim);
            }
        }
    }
}
