package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class ListItemRequest extends Message2 {
	/**
	 * Position and item go to Message2 in that order, unchecked.
	 */
	public ListItemRequest(int position, MusicItem musicItem) {
		super(position, musicItem);
	}
}
