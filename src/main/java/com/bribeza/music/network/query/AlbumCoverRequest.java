package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.lyric.LyricState;

public final class AlbumCoverRequest extends Message2 {
    public LyricState album;

    /**
     * The LyricState argument is kept in a field named album.
     */
    public AlbumCoverRequest(LyricState album) {
        this.album = album;
	}
}
