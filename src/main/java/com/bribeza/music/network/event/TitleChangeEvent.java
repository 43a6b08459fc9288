package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class TitleChangeEvent extends BusMessage {
    public String query;
    public MusicItem song;

    /**
     * query and song are kept in fields, and BusMessage receives neither.
     */
    public TitleChangeEvent(String query, MusicItem song) {
        this.query = query;
        this.song = song;
    }
}
