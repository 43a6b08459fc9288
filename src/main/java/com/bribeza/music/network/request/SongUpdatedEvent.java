package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

/**
 * The MusicItem goes to Message2. This class declares no fields of its own.
 */
public final class SongUpdatedEvent extends Message2 {
	public SongUpdatedEvent(MusicItem musicItem) {
		super(musicItem);
	}
}
