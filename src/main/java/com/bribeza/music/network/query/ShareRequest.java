package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class ShareRequest extends Message2 {
    public MusicItem song;
    public String title = null;
	public boolean favorite = false;
    public String subtitle = null;
    public String albumName;
    public String artistName;

	/**
	 * query is stored in title, featured in favorite and placeId in subtitle. The field
	 * initializers are always overwritten.
	 */
	public ShareRequest(MusicItem song, String query, boolean featured, String placeId, String artist, String album) {
        this.song = song;
        this.title = query;
        this.favorite = featured;
        this.subtitle = placeId;
        this.artistName = artist;
        this.albumName = album;
	}

	/**
	 * albumName is left null.
	 */
	public ShareRequest(MusicItem song, String query, boolean featured, String placeId, String artist) {
        this(song, query, featured, placeId, artist, null);
	}

	/**
	 * subtitle, artistName and albumName are left null.
	 */
	public ShareRequest(MusicItem song, String query, boolean featured) {
        this(song, query, featured, null, null, null);
	}
}
