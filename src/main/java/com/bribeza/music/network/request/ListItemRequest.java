package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class ListItemRequest extends BusMessage {
	/**
	 * Position and item go to BusMessage in that order, unchecked.
	 */
	public ListItemRequest(int position, MusicItem musicItem) {
		super(position, musicItem);
	}
}
