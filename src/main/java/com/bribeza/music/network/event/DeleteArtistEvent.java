package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.library.item.ArtistItem;

public final class DeleteArtistEvent extends Message2 {
    /**
     * The ArtistItem goes through Message2, and no fields are declared here.
     */
    public DeleteArtistEvent(ArtistItem artist) {
        super(artist);
	}
}
