package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class DeleteSongEvent extends Message2 {
    /**
     * The MusicItem goes through Message2, and no fields are declared here.
     */
    public DeleteSongEvent(MusicItem info) {
        super(info);
	}
}
