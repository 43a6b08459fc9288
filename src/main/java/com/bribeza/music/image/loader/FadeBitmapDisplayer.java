package com.bribeza.music.image.loader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

final class FadeBitmapDisplayer extends com.b.a.b.c.b {

    int fadeDuration = 300;

    public FadeBitmapDisplayer() {
    }

    @Override
    public final void a(Bitmap bitmap, com.b.a.b.e.a imageAware, com.b.a.b.a.g loadedFrom) {
        imageAware.a(bitmap);
        // The bitmap is set before this check, so it shows either way. Only network loads fade,
        // from alpha 0.2 to 1 over 300 ms. Cached images appear at once.
        if (loadedFrom == com.b.a.b.a.g.NETWORK) {
            View imageView = imageAware.d();
            int durationMillis = fadeDuration;

            if (imageView != null) {
                AlphaAnimation fadeAnim = new AlphaAnimation(0.2f, 1.0f);
                fadeAnim.setDuration(durationMillis);
                imageView.startAnimation(fadeAnim);
            }
        }
    }
}
