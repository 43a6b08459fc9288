package com.bribeza.music.event.payload;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.item.Album;

/**
 * Wraps an Album as the BusMessage payload through the superclass constructor.
 */
public final class AlbumPayload extends BusMessage {
    public AlbumPayload(Album payload) {
        super(payload);
    }
}
