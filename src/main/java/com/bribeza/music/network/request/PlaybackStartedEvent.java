package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

/**
 * The song goes straight to Message2. This class declares no fields.
 */
public final class PlaybackStartedEvent extends Message2 {
	public PlaybackStartedEvent(MusicItem song) {
		super(song);
	}
}
