package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.PlaylistItem;

public final class ThemeChangeEvent extends Message2 {
    public int index;
    public PlaylistItem song;

    /**
     * The PlaylistItem passed as folder is kept in the field named song.
     */
    public ThemeChangeEvent(int index, PlaylistItem folder) {
        this.index = index;
        this.song = folder;
    }
}
