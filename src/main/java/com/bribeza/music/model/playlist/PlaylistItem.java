/*
 * Plain holder for a playlist's id, title, art path and song count, with no Struct mapping.
 */
package com.bribeza.music.model.playlist;

public final class PlaylistItem {
	public String id;
	public String title;
	public String artPath;
	public int songsCount;

	@Override
	public final String toString() {
		return "PlaylistItem [id=" + id + ", title=" + title + ", artPath=" + artPath + ", songsCount="
				+ songsCount + "]";
	}

}
