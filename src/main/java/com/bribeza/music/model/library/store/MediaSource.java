/*
 * Contract for a music library back end that returns songs, albums, artists, folders, favorites
 * and playlist contents as raw ArrayLists. The selection methods build filter strings that go back
 * into getSongs, and the BaseItemEvent overload picks one of them itself in MediaStoreSource.
 * MediaSourceManager calls registerObserver and unregisterObserver when it swaps back ends.
 */
package com.bribeza.music.model.library.store;

import android.content.Context;

import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.BaseItemEvent;

import java.util.ArrayList;

public interface MediaSource {
	
	public ArrayList getSongs(Context context, int where);
	
	public ArrayList getSongs(Context context, int where, String selection);
	
	public ArrayList getSongs(Context context, int where,BaseItemEvent event);
	
	public ArrayList getAlbums(Context context);
	
	public ArrayList getArtists(Context context);
	
	public ArrayList getFolders(Context context);
	
	public void registerObserver();
	
	public void unregisterObserver();
	
	public String albumSelection(String albumId);
	
	public String artistSelection(String artistId);
	
	public String folderSelection(String folderId);

	public ArrayList getFavorites(Context context);

	public ArrayList getGenres();

	public ArrayList getRecentSongs();

	public ArrayList getSongsByFilter(String filter);

	public void updateSong(MusicItem item);

	public ArrayList getPlaylistSongs(Context context, String playListName);

	public ArrayList getSongsExcludingPlaylist(Context context, String playListName);
	
	
}
