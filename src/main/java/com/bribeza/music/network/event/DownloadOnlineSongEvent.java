package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.item.Music;

public final class DownloadOnlineSongEvent extends Message2 {
    /**
     * The Music item goes through Message2, and no fields are declared here.
     */
    public DownloadOnlineSongEvent(Music item) {
        super(item);
    }
}
