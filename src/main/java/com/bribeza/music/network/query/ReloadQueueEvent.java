/*
 * Wraps one MusicItem as the payload of BusMessage through its single-argument constructor.
 */
package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class ReloadQueueEvent extends BusMessage {
    /**
     * The song goes to BusMessage, and no fields are declared here.
     */
    public ReloadQueueEvent(MusicItem song) {
        super(song);
	}
}
