package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.library.item.AlbumItem;

public final class DeleteAlbumEvent extends Message2 {
    /**
     * The AlbumItem goes through Message2, and no fields are declared here.
     */
    public DeleteAlbumEvent(AlbumItem album) {
        super(album);
	}
}
