package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class TitleChangeEvent extends Message2 {
    public String query;
    public MusicItem song;

    /**
     * query and song are kept in fields, and Message2 receives neither.
     */
    public TitleChangeEvent(String query, MusicItem song) {
        this.query = query;
        this.song = song;
    }
}
