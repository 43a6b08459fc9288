/*
 * Passes one MusicItem to BusMessage's single-argument constructor as its only payload, with
 * nothing else carried.
 */
package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

/**
 * The MusicItem goes to BusMessage. This class declares no fields of its own.
 */
public final class TrackChangedMessage extends BusMessage {
	public TrackChangedMessage(MusicItem musicItem) {
		super(musicItem);
	}
}
