package com.bribeza.music.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * This target has no view. Its set calls report success and keep nothing.
 */
final class UrlImageAware implements com.b.a.b.e.a {
    private String uri;
    public UrlImageAware(String url) {
        this.uri = url;
    }

    @Override
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return 0;
    }

    @Override
    public com.b.a.b.a.i c() {
        return null;
    }

    @Override
    public View d() {
        return null;
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public int f() {
        // The id follows the url, so two instances for one url share it. A null url falls back to
        // the identity hash.
        return uri == null ? hashCode() : uri.hashCode();
    }

    @Override
    public boolean a(Bitmap bitmap) {
        return true;
    }

    @Override
    public boolean a(Drawable d) {
        return true;
    }
}
