/*
 * Final public fields fix the position and song at construction; BusMessage receives neither.
 */
package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class SongItemRequest extends BusMessage {
	public final int position;
	public final MusicItem song;

	public SongItemRequest(int position, MusicItem song) {
		this.position = position;
		this.song = song;
	}
}
