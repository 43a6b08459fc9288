package com.bribeza.music.event.payload;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.item.Artist;

/**
 * Wraps an Artist as the Message2 payload through the superclass constructor.
 */
public final class ArtistPayload extends Message2 {
    public ArtistPayload(Artist payload) {
        super(payload);
    }
}
