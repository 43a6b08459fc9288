/*
 * Reads the local song library from the app's SQLite database and turns rows into MusicItem,
 * album, artist and FolderItem objects for the MediaSource interface. Each list comes from a
 * MusicDao query helper or a direct query on a SongDatabaseHelper table or view, read by walking
 * the Cursor to its end and then closing it. The selection builders feed the event-based getSongs
 * overload, which narrows the plain song list by album, artist or folder. Search runs four ranked
 * queries and then drops repeats, and updateSong is the only method here that writes.
 */
package com.bribeza.music.model.library.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bribeza.base.util.ListSorter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.view.mine.display.AlbumDisplay;
import com.bribeza.music.view.mine.display.FolderDisplay;
import com.bribeza.music.view.mine.display.SongDisplay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class LocalMusicDataSource implements MediaSource {
    @Override
    public final ArrayList<MusicItem> getSongs(Context context, int order) {
        return getSongs(context, order, (String) null);
    }

    @Override
    public final ArrayList<MusicItem> getSongs(Context context, int order, String selection) {
        ArrayList<MusicItem> songs = new ArrayList<MusicItem>();
        // The order value picks both the query and the final ordering. A value of 1 returns the
        // modified-time query as it comes. A value of 0 runs the title query and then re-sorts
        // with SongDisplay as the key. Any other value returns an empty list.
        if (order == 1) {
            Cursor cursor = MusicDao.querySongsByModifiedTime(selection);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    songs.add(MusicDao.songFromCursor(cursor));
                }
                cursor.close();
            }
        } else if (order == 0) {
            Cursor cursor = MusicDao.querySongsByTitle(selection, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    songs.add(MusicDao.songFromCursor(cursor));
                }
                cursor.close();
            }
            // The list returned by ListSorter.sortByKey replaces songs, so the caller gets the
            // order it produces with SongDisplay as key, not the cursor order.
            songs = ListSorter.sortByKey(songs, SongDisplay.getInstance());
        }
        return songs;
    }

    @Override
    public final ArrayList<MusicItem> getSongs(Context context, int order, BaseItemEvent baseItemEvent) {
        String str = null;
        // The event id picks the filter column and its url carries the value: 1 is an album id, 2
        // an artist id and 3 a folder path. A null event or any other id leaves the selection
        // null, which is the same call the two-argument overload makes.
        if (baseItemEvent != null) {
            switch (baseItemEvent.id) {
                case 1:
                    str = albumSelection(baseItemEvent.url);
                    break;
                case 2:
                    str = artistSelection(baseItemEvent.url);
                    break;
                case 3:
                    str = folderSelection(baseItemEvent.url);
                    break;
                default:
                    break;
            }
        }
        return getSongs(context, order, str);
    }

    @Override
    public final ArrayList getAlbums(Context context) {
        ArrayList albums = new ArrayList();
        Cursor cursor = MusicDao.queryAlbums();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(MusicDao.albumFromCursor(cursor));
            }
            cursor.close();
        }
        // Albums are re-sorted in memory with FolderDisplay as the key, which replaces the order
        // that queryAlbums returned.
        return ListSorter.sortByKey(albums, FolderDisplay.getInstance());
    }

    @Override
    public final ArrayList getArtists(Context context) {
        ArrayList artists = new ArrayList();
        // SQLite first orders artists by artist_name with the LOCALIZED collation, but the
        // ListSorter pass with AlbumDisplay as key sets the final order.
        Cursor cursor = SongDatabaseHelper.getInstance().getReadableDatabase()
                .query("artists_info", new String[]{"artist_id", "artist_name", "numsongs"}, (String) null, (String[]) null, (String) null, (String) null, "artist_name COLLATE LOCALIZED ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                artists.add(MusicDao.artistFromCursor(cursor));
            }
            cursor.close();
        }
        return ListSorter.sortByKey(artists, AlbumDisplay.getInstance());
    }

    @Override
    public final ArrayList<FolderItem> getFolders(Context context) {
        ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
        // Folders come straight from folders_info with the largest song count first, and no
        // in-memory sort follows.
        Cursor cursor = SongDatabaseHelper.getInstance().getReadableDatabase().query("folders_info",
                new String[]{"parent_name", "parent", "numsongs"}, (String) null, (String[]) null, (String) null, (String) null, "numsongs DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A missing column (index -1) yields an empty string instead of a getString call
                // on a bad index. numOfSongs stays a string, for example "12".
                int pathIndex = cursor.getColumnIndex("parent");
                int nameIndex = cursor.getColumnIndex("parent_name");
                int countIndex = cursor.getColumnIndex("numsongs");
                String path = pathIndex == -1 ? "" : cursor.getString(pathIndex);
                String name = nameIndex == -1 ? "" : cursor.getString(nameIndex);
                String songCount = countIndex == -1 ? "" : cursor.getString(countIndex);
                FolderItem folder = new FolderItem();
                folder.folderName = name;
                folder.folderPath = path;
                folder.numOfSongs = songCount;
                folders.add(folder);
            }
            cursor.close();
        }
        return folders;
    }

    @Override
    public final String albumSelection(String albumId) {
        // The id is inserted unquoted, so id "42" gives album_id=42.
        return "album_id=" + albumId;
    }

    @Override
    public final String artistSelection(String artistId) {
        // This uses the same form as albumSelection, so id "7" gives artist_id=7.
        return "artist_id=" + artistId;
    }

    @Override
    public final String folderSelection(String folderName) {
        // sqlEscapeString wraps the path in single quotes and doubles any inner quote, so
        // /music/Rock 'n' Roll becomes parent='/music/Rock ''n'' Roll'.
        return "parent=" + DatabaseUtils.sqlEscapeString(folderName);
    }

    @Override
    public final ArrayList<MusicItem> getFavorites(Context context) {
        // Favorites keep the cursor order of MusicDao.queryFavoriteSongs, with no sorting here.
        ArrayList<MusicItem> favorites = new ArrayList<MusicItem>();
        Cursor cursor = MusicDao.queryFavoriteSongs();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                favorites.add(MusicDao.songFromCursor(cursor));
            }
            cursor.close();
        }
        return favorites;
    }

    @Override
    public final ArrayList<MusicItem> getSongsByFilter(String text) {
        // Empty search text returns null rather than an empty list.
        ArrayList<MusicItem> songs = null;
        if (!StringUtils.isEmpty(text)) {
            // The four selections rank matches in this order: title starts with the text, artist
            // starts with it but the title does not, title contains it without starting with it,
            // and artist contains it without starting with it. With text "lo", a song titled
            // "Hello" by "lorde" skips the first query but matches both the second and the third,
            // so it is added twice.
            String startFilter = DatabaseUtils.sqlEscapeString(text + '%');
            String containFilter = DatabaseUtils.sqlEscapeString('%' + text + '%');
            songs = new ArrayList<MusicItem>();
            String titleStartFilter = "title like " + startFilter;
            String artistStartFilter = "artist_name like " + startFilter + " and title not like " + startFilter;
            String titleFilter = "title not like " + startFilter + " and title like " + containFilter;
            String artistFilter = "artist_name not like " + startFilter + " and artist_name like " + containFilter;
            Cursor sortedCursor = MusicDao.querySongs(titleStartFilter, (String[]) null);
            if (sortedCursor != null) {
                while (sortedCursor.moveToNext()) {
                    songs.add(MusicDao.songFromCursor(sortedCursor));
                }
                sortedCursor.close();
            }
            sortedCursor = MusicDao.querySongs(artistStartFilter, (String[]) null);
            if (sortedCursor != null) {
                while (sortedCursor.moveToNext()) {
                    songs.add(MusicDao.songFromCursor(sortedCursor));
                }
                sortedCursor.close();
            }
            sortedCursor = MusicDao.querySongs(titleFilter, (String[]) null);
            if (sortedCursor != null) {
                while (sortedCursor.moveToNext()) {
                    songs.add(MusicDao.songFromCursor(sortedCursor));
                }
                sortedCursor.close();
            }
            sortedCursor = MusicDao.querySongs(artistFilter, (String[]) null);
            if (sortedCursor != null) {
                while (sortedCursor.moveToNext()) {
                    songs.add(MusicDao.songFromCursor(sortedCursor));
                }
                sortedCursor.close();
            }
            // Repeats are removed only after all four queries, so each song keeps the rank of the
            // first query that found it.
            removeDuplicates(songs);
        }
        return songs;
    }

    @Override
    public final ArrayList<MusicItem> getGenres() {
        ArrayList<MusicItem> songs = new ArrayList<MusicItem>();
        // 259200 seconds is three days, and the millisecond clock is divided by 1000 so the cutoff
        // is in seconds. The result is every songs_info column for songs played since then, most
        // recently played first.
        String threeDaysSeconds = "last_played_time>=" + ((System.currentTimeMillis() / 1000) - 259200);
        Cursor sortedCursor = SongDatabaseHelper.getInstance().getReadableDatabase().query("songs_info", null, threeDaysSeconds, null, null, null, "last_played_time DESC");
        if (sortedCursor != null) {
            while (sortedCursor.moveToNext()) {
                songs.add(MusicDao.songFromCursor(sortedCursor));
            }
            sortedCursor.close();
        }
        return songs;
    }

    @Override
    public final void updateSong(MusicItem song) {
        // Only rows whose data column equals the song's file path are touched, and only the title
        // column is written. A null song or an empty path writes nothing.
        if (song != null && !StringUtils.isEmpty(song.getFilepath())) {
            SQLiteDatabase database = SongDatabaseHelper.getInstance().getWritableDatabase();
            String[] selectionArgs = new String[]{song.getFilepath()};
            ContentValues values = new ContentValues();
            values.put("title", song.getTitle());
            database.update("songs", values, "data=?", selectionArgs);
        } else {
            String message = "updateMusicItem argument null:" + song;
        }
    }

    @Override
    public final ArrayList<MusicItem> getRecentSongs() {
        ArrayList<MusicItem> songs = new ArrayList<MusicItem>();
        // This uses the same three-day cutoff in seconds as getGenres, but compares it with
        // last_modified_time and goes through the modified-time query helper.
        String recentThreeDay = "last_modified_time>=" + ((System.currentTimeMillis() / 1000) - 259200);
        Cursor sortedCursor = MusicDao.querySongsByModifiedTime(recentThreeDay);
        if (sortedCursor != null) {
            while (sortedCursor.moveToNext()) {
                songs.add(MusicDao.songFromCursor(sortedCursor));
            }
            sortedCursor.close();
        }
        return songs;
    }

    @Override
    public final ArrayList<MusicItem> getPlaylistSongs(Context context, String playlistId) {
        // songs stays null until the first non-null MusicItem arrives, so an empty or unknown
        // playlist returns null instead of an empty list.
        ArrayList<MusicItem> songs = null;
        // The playlist id is bound as a ? argument instead of being pasted into the SQL.
        Cursor cursor = SongDatabaseHelper.getInstance().getReadableDatabase().query(
                "playlist_musiclist_view",
                null,
                "playlist_id=?",
                new String[]{playlistId},
                null,
                null,
                "playlist_id COLLATE LOCALIZED ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicItem song = MusicDao.songFromCursor(cursor);
                if (song != null) {
                    if (songs == null) {
                        songs = new ArrayList<MusicItem>();
                    }
                    songs.add(song);
                }
            }
            cursor.close();
        }
        return songs;
    }

    @Override
    public final ArrayList<MusicItem> getSongsExcludingPlaylist(Context context, String playlistId) {
        ArrayList<MusicItem> allSongs = new ArrayList<MusicItem>();
        String[] notInAttr = null;
        // The method first collects every song_path mapped to the playlist, then asks for all
        // songs whose data column is not among them.
        Cursor cursor = SongDatabaseHelper.getInstance().getReadableDatabase().query("playlist_song_mapping", null, "playlist_id=?", new String[]{playlistId}, null, null, "playlist_song_mapping_id COLLATE LOCALIZED ASC");
        StringBuilder selection = new StringBuilder();
        if (cursor != null && cursor.getCount() > 0) {
            int i = 0;
            // One ? is written per mapped path, so 3 rows give data NOT IN (?, ?, ?) and notInAttr
            // holds the 3 paths in the same order.
            selection.append("data NOT IN (");
            notInAttr = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                String songPath = cursor.getString(cursor.getColumnIndex("song_path"));
                int i2 = i + 1;
                notInAttr[i] = songPath;
                selection.append("?");
                // i2 counts the placeholders written so far, and comparing it with getCount leaves
                // out the ", " after the last one.
                if (i2 != cursor.getCount()) {
                    selection.append(", ");
                }
                i = i2;
            }
            selection.append(")");
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        Cursor allSongsCursor = MusicDao.querySongsByTitle(selection.toString(), notInAttr);
        if (allSongsCursor != null) {
            while (allSongsCursor.moveToNext()) {
                // Null items from songFromCursor are skipped here, which getSongs does not do.
                MusicItem song = MusicDao.songFromCursor(allSongsCursor);
                if (song != null) {
                    allSongs.add(song);
                }
            }
            allSongsCursor.close();
        }
        return allSongs;
    }

    /**
     * Keeps the first copy of each element in its original order, relying on the elements' equals
     * and hashCode through the HashSet, and rewrites the passed list in place. For example, [A, B,
     * A, C] becomes [A, B, C].
     */
    private static void removeDuplicates(ArrayList databaseDtoList) {
        Set uniqueSongs = new HashSet();
        List uniqueSongsList = new ArrayList();
        Iterator i = databaseDtoList.iterator();
        while (i.hasNext()) {
            Object dto = i.next();
            if (uniqueSongs.add(dto)) {
                uniqueSongsList.add(dto);
            }
        }
        databaseDtoList.clear();
        databaseDtoList.addAll(uniqueSongsList);
    }

    /**
     * This source keeps no observer, so both registration calls do nothing.
     */
    @Override
    public final void registerObserver() {
    }

    @Override
    public final void unregisterObserver() {
    }
}
