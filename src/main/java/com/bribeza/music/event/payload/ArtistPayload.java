/*
 * Gives an Artist its own BusMessage subclass; the payload itself is held by the superclass, not
 * here.
 */
package com.bribeza.music.event.payload;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.item.Artist;

/**
 * Wraps an Artist as the BusMessage payload through the superclass constructor.
 */
public final class ArtistPayload extends BusMessage {
    public ArtistPayload(Artist payload) {
        super(payload);
    }
}
