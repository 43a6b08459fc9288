/*
 * Wraps one MusicItem as BusMessage's payload, so receivers read the song from the base message.
 */
package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

/**
 * The song goes straight to BusMessage. This class declares no fields.
 */
public final class PlaybackStartedEvent extends BusMessage {
	public PlaybackStartedEvent(MusicItem song) {
		super(song);
	}
}
