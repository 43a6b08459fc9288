/*
 * Wraps one MusicItem as the payload of BusMessage through its single-argument constructor;
 * nothing else is carried.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class DeleteSongEvent extends BusMessage {
    /**
     * The MusicItem goes through BusMessage, and no fields are declared here.
     */
    public DeleteSongEvent(MusicItem info) {
        super(info);
	}
}
