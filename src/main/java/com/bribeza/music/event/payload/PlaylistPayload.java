package com.bribeza.music.event.payload;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.item.Playlist;

/**
 * Wraps a Playlist as the Message2 payload through the superclass constructor.
 */
public final class PlaylistPayload extends Message2 {
    public PlaylistPayload(Playlist payload) {
        super(payload);
    }
}
