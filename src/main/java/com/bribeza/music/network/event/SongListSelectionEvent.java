/*
 * Builds a fresh songs ArrayList in both constructors; label stays null until assigned.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;
import java.util.List;

public final class SongListSelectionEvent extends BusMessage {
	public String label;
    public ArrayList songs;

	public SongListSelectionEvent(MusicItem song) {
        this.songs = new ArrayList(1);
        this.songs.add(song);
    }

	public SongListSelectionEvent(List list) {
        // Copies the list's elements, so later changes to the caller's list don't show here.
        this.songs = new ArrayList(list);
    }
}
