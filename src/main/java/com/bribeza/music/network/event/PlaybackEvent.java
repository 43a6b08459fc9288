package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.item.Music;

public final class PlaybackEvent extends Message2 {
    /**
     * The Music item goes through Message2, and no fields are declared here.
     */
    public PlaybackEvent(Music item) {
        super(item);
    }
}
