package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class ArtistEvent extends Message2 {
    /**
     * song stays null until assigned, because no constructor sets it.
     */
    public MusicItem song;
}
