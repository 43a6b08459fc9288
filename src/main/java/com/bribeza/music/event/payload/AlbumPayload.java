package com.bribeza.music.event.payload;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.item.Album;

/**
 * Wraps an Album as the Message2 payload through the superclass constructor.
 */
public final class AlbumPayload extends Message2 {
    public AlbumPayload(Album payload) {
        super(payload);
    }
}
