package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class ReloadQueueEvent extends Message2 {
    /**
     * The song goes to Message2, and no fields are declared here.
     */
    public ReloadQueueEvent(MusicItem song) {
        super(song);
	}
}
