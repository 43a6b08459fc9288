/*
 * Wraps one AlbumItem as the payload of BusMessage through its single-argument constructor;
 * nothing else is carried.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.library.item.AlbumItem;

public final class DeleteAlbumEvent extends BusMessage {
    /**
     * The AlbumItem goes through BusMessage, and no fields are declared here.
     */
    public DeleteAlbumEvent(AlbumItem album) {
        super(album);
	}
}
