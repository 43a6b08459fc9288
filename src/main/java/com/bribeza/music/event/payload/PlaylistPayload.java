package com.bribeza.music.event.payload;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.item.Playlist;

/**
 * Wraps a Playlist as the BusMessage payload through the superclass constructor.
 */
public final class PlaylistPayload extends BusMessage {
    public PlaylistPayload(Playlist payload) {
        super(payload);
    }
}
