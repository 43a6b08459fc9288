/*
 * Wraps one ArtistItem as the payload of BusMessage through its single-argument constructor;
 * nothing else is carried.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.library.item.ArtistItem;

public final class DeleteArtistEvent extends BusMessage {
    /**
     * The ArtistItem goes through BusMessage, and no fields are declared here.
     */
    public DeleteArtistEvent(ArtistItem artist) {
        super(artist);
	}
}
