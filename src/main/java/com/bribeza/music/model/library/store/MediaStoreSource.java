/*
 * Reads the library from the Android media store through MediaStoreQuery and turns cursors into
 * MusicItem, AlbumItem, ArtistItem and FolderItem lists. Album and artist lists fall back to
 * grouping all songs when their own query returns no rows, and folders are always derived from
 * song paths. Favorites and playlists come from the app's own SongDatabaseHelper tables, and each
 * stored song path is then looked up in the media store one at a time. The selection builders
 * produce WHERE fragments that getSongs passes to querySongsWhere, and the observer field reports
 * media store changes while it is registered.
 */
package com.bribeza.music.model.library.store;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ListSorter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.MediaStoreQuery;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.view.mine.display.AlbumDisplay;
import com.bribeza.music.view.mine.display.ArtistDisplay;
import com.bribeza.music.view.mine.display.FolderDisplay;
import com.bribeza.music.view.mine.display.SongDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class MediaStoreSource implements MediaSource {

    /**
     * Created once with the source and reused, so the instance given to registerContentObserver is
     * the same one unregisterObserver removes.
     */
    MediaStoreObserver observer = new MediaStoreObserver(this);

    @Override
    public final ArrayList getAlbums(Context context) {
        ArrayList albums = new ArrayList();
        // A null cursor skips both the sort and the fallback, and the empty list is returned.
        Cursor cursor = MediaStoreQuery.queryAlbums(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumItem album = MediaStoreQuery.readAlbum(cursor);
                albums.add(album);
            }
            cursor.close();

            // The list ListSorter.sortByKey returns, ordered by the FolderDisplay key, replaces
            // albums, so the size check below sees the sorted result.
            albums = ListSorter.sortByKey(albums, FolderDisplay.getInstance());

            // When the album table has no rows, albums are rebuilt by grouping songs. The key is
            // the getAlbumId value and the name comes from getAlbumName. Songs missing either
            // value are left out. Three songs with the same key give numOfSongs "3".
            if (albums.size() == 0) {
                ArrayList songs = new ArrayList();
                // If the song cursor is null the song list stays empty, and the method returns an
                // empty album list.
                Cursor songCursor = MediaStoreQuery.querySongs(context);
                if (songCursor != null) {
                    while (songCursor.moveToNext()) {
                        MusicItem musicItem = MediaStoreQuery.readSong(songCursor);
                        songs.add(musicItem);
                    }
                    songCursor.close();
                }
                HashMap map = new HashMap();
                Iterator it = songs.iterator();
                while (it.hasNext()) {
                    MusicItem data = (MusicItem) it.next();
                    String album_id = data.getAlbumId();
                    String album_name = data.getAlbumName();
                    if (!(TextUtils.isEmpty(album_id) || TextUtils.isEmpty(album_name))) {
                        // Getting and then putting under the same key keeps one AlbumItem per id,
                        // and the first song's album name stays even when later songs with that id
                        // carry another name.
                        AlbumItem item = (AlbumItem) map.get(album_id);
                        if (item == null) {
                            item = new AlbumItem();
                            item.albumId = album_id;
                            item.albumName = album_name;
                            item.numOfSongs = "1";
                        } else {
                            // The count is kept as text, so each further song parses it and stores
                            // the next value; "2" becomes "3".
                            item.numOfSongs = String.valueOf(Integer.parseInt(item.numOfSongs) + 1);
                        }
                        map.put(album_id, item);
                    }
                }
                // HashMap iteration order is arbitrary, so this sort sets the final order.
                albums = ListSorter.sortByKey(new ArrayList(map.values()), FolderDisplay.getInstance());
            }
        }
        return albums;
    }

    @Override
    public final ArrayList getArtists(Context context) {
        // Same flow as getAlbums: read the artist rows, sort them by the AlbumDisplay key, and
        // rebuild from songs only when a non-null cursor gave no rows.
        Cursor cursor = MediaStoreQuery.queryArtists(context);
        ArrayList artists = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ArtistItem artist = MediaStoreQuery.readArtist(cursor);
                artists.add(artist);
            }
            cursor.close();
            artists = ListSorter.sortByKey(artists, AlbumDisplay.getInstance());
            // Same fallback as for albums. Songs are grouped by the getArtistId value and named
            // by getArtist.
            if (artists.size() == 0) {
                ArrayList songs = new ArrayList();
                Cursor songCursor = MediaStoreQuery.querySongs(context);
                if (songCursor != null) {
                    while (songCursor.moveToNext()) {
                        MusicItem music = MediaStoreQuery.readSong(songCursor);
                        songs.add(music);
                    }
                    songCursor.close();
                }
                HashMap map = new HashMap();
                Iterator it = songs.iterator();
                while (it.hasNext()) {
                    MusicItem data = (MusicItem) it.next();
                    String artist_id = data.getArtistId();
                    String artist_name = data.getArtist();
                    if (!(TextUtils.isEmpty(artist_id) || TextUtils.isEmpty(artist_name))) {
                        // As for albums, the first name seen for an artist id is kept, and later
                        // songs only raise the count.
                        ArtistItem item = (ArtistItem) map.get(artist_id);
                        if (item == null) {
                            item = new ArtistItem();
                            item.artistId = artist_id;
                            item.artistName = artist_name;
                            item.numOfSongs = "1";
                        } else {
                            item.numOfSongs = String.valueOf(Integer.parseInt(item.numOfSongs) + 1);
                        }
                        map.put(artist_id, item);
                    }
                }
                artists = ListSorter.sortByKey(new ArrayList(map.values()), AlbumDisplay.getInstance());
            }
        }
        return artists;
    }

    @Override
    public final ArrayList getFolders(Context context) {
        ArrayList folders = new ArrayList();
        // Maps each parent directory to the number of songs directly inside it.
        HashMap map = new HashMap();
        Cursor cursor = MediaStoreQuery.querySongs(context);
        if (cursor != null) {
            // The column index is looked up once, outside the loop; _data holds each song's file
            // path.
            int dataColumn = cursor.getColumnIndex("_data");
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path != null && path.length() != 0) {
                    int last = path.lastIndexOf(File.separator);
                    // The check last > 0 drops paths with no separator and files at the root, so
                    // "/a.mp3" is ignored, while "/sdcard/Music/a.mp3" counts toward the key
                    // "/sdcard/Music".
                    if (last > 0) {
                        path = path.substring(0, last);
                        if (map.containsKey(path)) {
                            // A second song in the same directory moves the stored count from 1 to
                            // 2.
                            map.put(path, ((Integer) map.get(path)).intValue() + 1);
                        } else {
                            map.put(path, Integer.valueOf(1));
                        }
                    }
                }
            }
            cursor.close();
            Iterator folderIter = map.keySet().iterator();
            while (folderIter.hasNext()) {
                String folderPath = (String) folderIter.next();
                int lastPathSeparator = folderPath.lastIndexOf(File.separator);
                // The name is the last segment, "Music" for "/sdcard/Music"; a key with no
                // separator, such as "a" from "a/b.mp3", gives no FolderItem.
                if (lastPathSeparator >= 0) {
                    String folderName = folderPath.substring(lastPathSeparator + 1);
                    FolderItem folderItem = new FolderItem();
                    folderItem.folderPath = folderPath;
                    folderItem.folderName = folderName;
                    folderItem.numOfSongs = ((Integer) map.get(folderPath)).toString();
                    folders.add(folderItem);
                }
            }
            // The items are sorted in descending order of the ArtistDisplay label, because
            // nowItem's value is compared against beforeItem's.
            Collections.sort(folders, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    FolderItem beforeItem = (FolderItem) lhs;
                    FolderItem nowItem = (FolderItem) rhs;
                    return Integer.valueOf(ArtistDisplay.getInstance().getLabel(nowItem)).compareTo(Integer.valueOf(ArtistDisplay.getInstance().getLabel(beforeItem)));
                }
            });
        }
        return folders;
    }

    @Override
    public final ArrayList getSongs(Context context, int id) {
        // The cast picks the String overload, because a bare null would match both three-argument
        // methods; with no selection, id 0 gives every song and id 1 the recent list.
        return getSongs(context, id, (String) null);
    }

    @Override
    public final ArrayList getSongs(Context context, int id, String selection) {
       final ArrayList musicItems = new ArrayList();
        Cursor cursor = null;
        // Id 0 returns songs, filtered by selection when one is given, sorted by the SongDisplay
        // key. Id 1 returns recent songs, or the querySongsByDateAdded result when a selection is
        // given, in cursor order. Any other id returns an empty list.
        switch (id) {
            case 0:
                if (selection == null) {
                    cursor = MediaStoreQuery.querySongs(context);
                } else {
                    cursor = MediaStoreQuery.querySongsWhere(context, selection, null);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MusicItem item = MediaStoreQuery.readSong(cursor);
                        // Null results from readSong are skipped, not added.
                        if (item != null) {
                            musicItems.add(item);
                        }
                    }
                    cursor.close();
                }
                return ListSorter.sortByKey(musicItems, SongDisplay.getInstance());
            case 1:
                if (selection == null) {
                    cursor = MediaStoreQuery.querySongsRecent(context);
                } else {
                    cursor = MediaStoreQuery.querySongsByDateAdded(context, selection);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MusicItem item = MediaStoreQuery.readSong(cursor);
                        if (item != null) {
                            musicItems.add(item);
                        }
                    }
                    cursor.close();
                }
                return musicItems;
            default:
                return musicItems;
        }
    }

    @Override
    public final ArrayList getSongs(Context context, int id, BaseItemEvent event) {
        // A null event, or an event id other than 1, 2 or 3, leaves where null, so the unfiltered
        // list for id is returned.
        String where = null;
        if (event != null) {
            switch (event.id) {
                // Ids 1, 2 and 3 treat event.url as an album id, an artist id or a folder path; id
                // 1 with url "42" gives the selection album_id=42.
                case 1:
                    where = albumSelection(event.url);
                    break;
                case 2:
                    where = artistSelection(event.url);
                    break;
                case 3:
                    where = folderSelection(event.url);
                    break;
            }
        }
        return getSongs(context, id, where);
    }

    @Override
    public final void registerObserver() {
        // With notifyForDescendants false, only changes reported on this URI or one of its
        // ancestors reach the observer; changes reported only on a descendant URI, such as a
        // single row's, do not.
        AppContext.context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, observer);
    }

    @Override
    public final void unregisterObserver() {
        // Removes the same observer instance; MediaSourceManager calls this on the old source
        // before it registers the new one.
        AppContext.context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public final String albumSelection(String albumId) {
        // The id goes in unquoted and unescaped, so "42" gives album_id=42.
        return "album_id=" + albumId;
    }

    @Override
    public final String artistSelection(String artistId) {
        // Built the same way as the album clause; "7" gives artist_id=7.
        return "artist_id=" + artistId;
    }

    @Override
    public final String folderSelection(String folderPath) {
        // Matches files directly in the folder but not in its subfolders: for "/sdcard/Music" the
        // first LIKE takes "/sdcard/Music/%" and the second excludes "/sdcard/Music/%/%".
        // sqlEscapeString wraps each pattern in single quotes and doubles any quote inside it.
        return "_data like " + DatabaseUtils.sqlEscapeString(folderPath + File.separator + "%") + " AND " + "_data not like " + DatabaseUtils.sqlEscapeString(folderPath + File.separator + "%" + File.separator + "%");
    }

    @Override
    public final ArrayList getFavorites(Context context) {
         ArrayList itemlist = new ArrayList();
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        // Every row of the favorite table is read with no ordering, so the result follows the
        // table's natural order.
        Cursor c = db.query("favorite", null, null, null, null, null, null);
        Cursor tempCursor = null;
        if (c != null) {
            while (c.moveToNext()) {
                String filepath = c.getString(c.getColumnIndex("song_path"));
                if (!StringUtils.isEmpty(filepath)) {
                    // Each stored path is bound as the LIKE pattern, so a path containing % or _
                    // can match several media store rows and each match is added; a path with no
                    // match adds nothing.
                    tempCursor = MediaStoreQuery.querySongsWhere(context, "_data like ?", new String[]{filepath});
                    if (tempCursor != null) {
                        while (tempCursor.moveToNext()) {
                            MusicItem tempMusic = MediaStoreQuery.readSong(tempCursor);
                            if (tempMusic != null) {
                                itemlist.add(tempMusic);
                            }
                        }
                        tempCursor.close();
                    }
                }
            }
            c.close();
        }
        return itemlist;
    }

	@Override
	public ArrayList getGenres() {
		return null;
	}

	@Override
	public ArrayList getRecentSongs() {
		return null;
	}

	@Override
	public ArrayList getSongsByFilter(String filter) {
		return null;
	}

	@Override
	public void updateSong(MusicItem item) {
		// Tags are written through updateSongTags only for a non-null item with a non-empty file
		// path; in every other case nothing is written.
		if(item!=null && !StringUtils.isEmpty(item.getFilepath())){
			MediaStoreQuery.updateSongTags(AppContext.context, item, item.getFilepath());
		}else{
			String s = "updateMusicItem argument null:" + item;
		}
	}

	@Override
	public ArrayList getPlaylistSongs(Context context, String playListName) {
		ArrayList itemlist = new ArrayList();
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        String table = "playlist_song_mapping";
        // Rows are matched on playlist_id equal to playListName and ordered by mapping id under
        // the LOCALIZED collation, which sets the song order of the result.
        Cursor c = db.query(table, null, "playlist_id=?", new String[]{playListName}, null, null, "playlist_song_mapping_id COLLATE LOCALIZED ASC");
        Cursor tempCursor = null;
        if (c != null) {
            while (c.moveToNext()) {
                String filepath = c.getString(c.getColumnIndex("song_path"));
                if (!StringUtils.isEmpty(filepath)) {
                    // Each path is resolved the same way as in getFavorites, so one path can add
                    // zero or several songs.
                    tempCursor = MediaStoreQuery.querySongsWhere(context, "_data like ?", new String[]{filepath});
                    if (tempCursor != null) {
                        while (tempCursor.moveToNext()) {
                            MusicItem tempMusic = MediaStoreQuery.readSong(tempCursor);
                            if (tempMusic != null) {
                                itemlist.add(tempMusic);
                            }
                        }
                        tempCursor.close();
                    }
                }
            }
            c.close();
        }
        return itemlist;
	}

	@Override
	public ArrayList getSongsExcludingPlaylist(Context context,
			String playListName) {
		ArrayList itemlist = new ArrayList();
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = db.query("playlist_song_mapping", null, "playlist_id=?", new String[]{playListName}, null, null, "playlist_song_mapping_id COLLATE LOCALIZED ASC");
        Cursor tempCursor = null;
        String[] selection = null;
        StringBuilder sb = new StringBuilder();
        // One placeholder is added per playlist row, so three paths give "_data NOT IN (?, ?, ?)",
        // with the paths bound in selection in the same order.
        if (c != null && c.getCount() > 0) {
            sb.append("_data NOT IN (");
            selection = new String[c.getCount()];
            int number = 0;
            while (c.moveToNext()) {
                String song = c.getString(c.getColumnIndex("song_path"));
                selection[number] = song;
                number++;
                sb.append("?");
                // The comma goes only between placeholders, because number equals getCount after
                // the last row.
                if (number != c.getCount()) {
                    sb.append(", ");
                }
            }
            sb.append(")");
            c.close();
        }
        // When the cursor is null or has no rows, the clause is the empty string and selection
        // stays null, and that pair is passed to querySongsWhere unchanged.
        tempCursor = MediaStoreQuery.querySongsWhere(context, sb.toString(), selection);
        if (tempCursor != null) {
            while (tempCursor.moveToNext()) {
                // The result keeps the media store cursor order, and null reads are skipped.
                MusicItem music = MediaStoreQuery.readSong(tempCursor);
                if (music != null) {
                    itemlist.add(music);
                }
            }
            tempCursor.close();
        }
        return itemlist;
	}

}
