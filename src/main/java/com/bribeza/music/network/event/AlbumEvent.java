/*
 * Passes a position and a MusicItem to BusMessage in that order, unchecked.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class AlbumEvent extends BusMessage {
	public AlbumEvent(int position, MusicItem musicItem) {
		super(position, musicItem);
	}
}
