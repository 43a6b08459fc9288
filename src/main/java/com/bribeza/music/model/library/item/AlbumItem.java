/*
 * Plain mutable record for one album: nine public fields that callers fill directly, and a
 * toString that prints every field, with null ones shown as "null" by string concatenation.
 */
package com.bribeza.music.model.library.item;

public final class AlbumItem {

	public String albumId;
	public String albumName;
	public String coverPath;
	public String numOfSongs;
	public String webId;
	public String coverHqUrl;
	public String coverHqPath;
	public String coverId3;
	public long updateTime;

	@Override
	public final String toString() {
		return "AlbumItem [id=" + albumId + ", name=" + albumName
				+ ", coverPath=" + coverPath + ", numOfSongs=" + numOfSongs
				+ ", webId=" + webId + ", coverHqUrl=" + coverHqUrl
				+ ", coverHqPath=" + coverHqPath + ", coverId3=" + coverId3
				+ ", updateTime=" + updateTime + "]";
	}
}
