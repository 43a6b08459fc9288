/*
 * Carries one load request through the handler: the item, an optional ImageView that only display
 * sets, and the ImageAware target that receives the image.
 */
package com.bribeza.music.image.loader;

import android.widget.ImageView;

import com.bribeza.music.model.playlist.MusicItem;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

final class ImageRequest {
    final ImageLoader owner;
    public final MusicItem item;
    public final ImageView view;
    public final ImageAware listener;

    public ImageRequest(ImageLoader owner, MusicItem item, ImageView view, ImageAware listener) {
        this.owner = owner;
        this.item = item;
        this.view = view;
        this.listener = listener;
    }
}
