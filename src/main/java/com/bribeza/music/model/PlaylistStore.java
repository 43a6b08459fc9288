/*
 * Reads and writes playlists and their song mappings in the SQLite database from
 * SongDatabaseHelper. Each mutating method checks its inputs, writes, and only when rows changed
 * calls load on every registered Loadable, synchronously on the calling thread. Calling register
 * also hooks a local broadcast receiver, so an "ACTION_DB_DATA_CHANGED" broadcast triggers the
 * same notification. Static helpers read playlists from the "playlist_list_view" view, delegate
 * song queries to MediaSourceManager, and build fixed placeholder entries. The Lifecycle callbacks
 * are empty.
 */
package com.bribeza.music.model;

import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.AppContext;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.PlaylistItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaylistStore implements Lifecycle {
    private static final String TAG = PlaylistStore.class.getSimpleName();
    private DataChangeReceiver receiver;
    /**
     * A copy-on-write list lets a listener add or remove listeners from inside load without a
     * ConcurrentModificationException during notifyListeners.
     */
    private List listeners = new CopyOnWriteArrayList();

    PlaylistStore() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onDestroy() {
    }

    /**
     * Each call creates and registers a new receiver; the field keeps only the latest one.
     */
    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DB_DATA_CHANGED");
        this.receiver = new DataChangeReceiver(this);
        LocalBroadcastManager.getInstance(AppContext.appContext).registerReceiver(this.receiver, intentFilter);
    }

    public final void addListener(Loadable loadable) {
        this.listeners.add(loadable);
    }

    public final void removeListener(Loadable loadable) {
        this.listeners.remove(loadable);
    }

    final void notifyListeners() {
        for (Loadable loadable : (List<Loadable>) this.listeners) {
            loadable.load();
        }
    }

    /**
     * Returns -1 with no write for a null item or empty title. The row id is written back into the
     * item as a string, so a failed insert leaves its id as "-1".
     */
    public final long insertPlaylist(PlaylistItem playlistItem) {
        long j = -1;
        if (!(playlistItem == null || StringUtils.isEmpty(playlistItem.title))) {
            SQLiteDatabase writableDatabase = SongDatabaseHelper.getInstance().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("playlist_title", playlistItem.title);
            if (StringUtils.isNotEmpty(playlistItem.artPath)) {
                contentValues.put("playlist_art", playlistItem.artPath);
            }
            j = writableDatabase.insert("playlist", null, contentValues);
            playlistItem.id = String.valueOf(j);
            if (j != -1) {
                notifyListeners();
            }
        }
        return j;
    }

    /**
     * Deletes only the "playlist" row matching the id; rows in "playlist_song_mapping" are not
     * touched here.
     */
    public final int deletePlaylist(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int delete = SongDatabaseHelper.getInstance().getWritableDatabase().delete("playlist", "playlist_id=?", new String[]{str});
        if (delete > 0) {
            notifyListeners();
        }
        return delete;
    }

    /**
     * Inserts one mapping row per song not already mapped to this playlist and returns the number
     * inserted. The lookups run inside the transaction, so a path repeated in the list is inserted
     * once. If any step throws, endTransaction runs without setTransactionSuccessful and every
     * insert is rolled back.
     */
    public final int addSongsToPlaylist(String str, List list) {
        if (StringUtils.isEmpty(str) || list == null || list.isEmpty()) {
            return 0;
        }
        SQLiteDatabase writableDatabase = SongDatabaseHelper.getInstance().getWritableDatabase();
        int i = 0;
        try {
            writableDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Slot 0 keeps the playlist id for all lookups; slot 1 is overwritten with each song's
            // path.
            String[] strArr = new String[2];
            strArr[0] = str;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                MusicItem musicItem = (MusicItem) it.next();
                strArr[1] = musicItem.getFilepath();
                Cursor query = writableDatabase.query("playlist_song_mapping", null, "playlist_id=? AND song_path=?", strArr, null, null, null);
                if (query == null || query.getCount() == 0) {
                    contentValues.put("playlist_id", str);
                    contentValues.put("song_path", musicItem.getFilepath());
                    if (writableDatabase.insert("playlist_song_mapping", null, contentValues) != -1) {
                        i++;
                    }
                    // Cleared so the next insert starts from an empty set of values.
                    contentValues.clear();
                }
                if (query != null) {
                    query.close();
                }
            }
            writableDatabase.setTransactionSuccessful();
            if (i > 0) {
                notifyListeners();
            }
            return i;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Needs a non-empty playlist id and song path, otherwise returns 0 without touching the
     * database.
     */
    public final int removeSongFromPlaylist(String str, MusicItem musicItem) {
        if (StringUtils.isEmpty(str) || musicItem == null || StringUtils.isEmpty(musicItem.getFilepath())) {
            return 0;
        }
        int delete = SongDatabaseHelper.getInstance().getWritableDatabase().delete("playlist_song_mapping", "playlist_id=? AND song_path=?", new String[]{str, musicItem.getFilepath()});
        if (delete > 0) {
            notifyListeners();
        }
        return delete;
    }

    /**
     * Builds one DELETE with a placeholder per song and the playlist id as the last argument.
     * Example: two songs give "song_path IN (?,?) AND playlist_id=?" with arguments [path1, path2,
     * id].
     */
    public final int removeSongsFromPlaylist(String str, List list) {
        if (StringUtils.isEmpty(str) || list == null || list.isEmpty()) {
            return 0;
        }
        SQLiteDatabase writableDatabase = SongDatabaseHelper.getInstance().getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("song_path").append(" IN (");
        // One extra slot holds the playlist id after all the paths.
        String[] strArr = new String[(list.size() + 1)];
        for (int i = 0; i < list.size(); i++) {
            sb.append('?');
            if (i != list.size() - 1) {
                sb.append(",");
            }
            strArr[i] = ((MusicItem) list.get(i)).getFilepath();
        }
        sb.append(") AND ");
        sb.append("playlist_id").append("=?");
        strArr[list.size()] = str;
        int delete = writableDatabase.delete("playlist_song_mapping", sb.toString(), strArr);
        if (delete > 0) {
            notifyListeners();
        }
        return delete;
    }

    /**
     * str is the playlist id and str2 the new title; either empty returns 0.
     */
    public final int renamePlaylist(String str, String str2) {
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(str2)) {
            return 0;
        }
        SQLiteDatabase writableDatabase = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("playlist_title", str2);
        int update = writableDatabase.update("playlist", contentValues, "playlist_id=?", new String[]{str});
        if (update > 0) {
            notifyListeners();
        }
        return update;
    }

    /**
     * Returns null, not an empty list, when the query yields no rows, so callers must check for
     * null. Rows are ordered by playlist_id with the LOCALIZED collation, and a missing column
     * becomes "" or 0.
     */
    public static List getAllPlaylists() {
        ArrayList arrayList = null;
        Cursor query = SongDatabaseHelper.getInstance().getReadableDatabase().query("playlist_list_view", null, null, null, null, null, "playlist_id COLLATE LOCALIZED ASC");
        if (query != null) {
            while (query.moveToNext()) {
                PlaylistItem playlistItem;
                if (query != null && query.getCount() != 0) {
                    int idIndex = query.getColumnIndex("playlist_id");
                    int titleIndex = query.getColumnIndex("playlist_title");
                    int artIndex = query.getColumnIndex("playlist_art");
                    int countIndex = query.getColumnIndex("songs_count");
                    String id = idIndex == -1 ? "" : query.getString(idIndex);
                    String title = titleIndex == -1 ? "" : query.getString(titleIndex);
                    String artPath = artIndex == -1 ? "" : query.getString(artIndex);
                    int songCount = countIndex == -1 ? 0 : query.getInt(countIndex);
                    playlistItem = new PlaylistItem();
                    playlistItem.id = id;
                    playlistItem.title = title;
                    playlistItem.artPath = artPath;
                    playlistItem.songsCount = songCount;
                } else {
                    playlistItem = null;
                }
                if (playlistItem != null) {
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                    }
                    arrayList.add(playlistItem);
                }
            }
            query.close();
        }
        return arrayList;
    }

    public static ArrayList getSongsByFolder(String str) {
        // Delegates to getPlaylistSongs of the current media source with the given string.
        return MediaSourceManager.getInstance().getSolution().getPlaylistSongs(AppContext.context, str);
    }

    public static ArrayList getAlbumsByFolder(String str) {
        // Delegates to getSongsExcludingPlaylist of the current media source with the given
        // string.
        return MediaSourceManager.getInstance().getSolution().getSongsExcludingPlaylist(AppContext.context, str);
    }

    /**
     * Placeholder entry with the fixed id "create_playlist"; its title is a literal rather than a
     * resource, and artPath holds a drawable resource id in decimal instead of a file path.
     */
    public static PlaylistItem createNewPlaylistItem() {
        PlaylistItem playlistItem = new PlaylistItem();
        playlistItem.id = "create_playlist";
        playlistItem.title = "新建播放列表";
        playlistItem.artPath = String.valueOf(R.drawable.create_playlist);
        return playlistItem;
    }

    /**
     * Fixed entry with id "favorite" and a localized title; artPath is left unset.
     */
    public static PlaylistItem favoritePlaylistItem() {
        PlaylistItem playlistItem = new PlaylistItem();
        playlistItem.id = "favorite";
        playlistItem.title = AppContext.context.getString(R.string.favorite);
        return playlistItem;
    }

    /**
     * Fixed entry with id "play_most" and a localized title; artPath is left unset.
     */
    public static PlaylistItem playMostPlaylistItem() {
        PlaylistItem playlistItem = new PlaylistItem();
        playlistItem.id = "play_most";
        playlistItem.title = AppContext.context.getString(R.string.new_mine_play_history);
        return playlistItem;
    }
}
