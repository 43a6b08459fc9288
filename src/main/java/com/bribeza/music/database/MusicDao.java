/*
 * Reads and writes the local music library kept in SQLite: albums, artists, songs, scanned parent
 * folders and favorites, all through the database from SongDatabaseHelper.getInstance().
 * insertSong is the central write path: it normalizes the album, artist and title, finds the album
 * and artist by case-insensitive name, inserts or updates them, and only then stores the song row
 * with their ids. Reads go to albums_info, artists_info, songs_info and favorite_songs, and the
 * songFromCursor, albumFromCursor and artistFromCursor methods turn the cursor's current row into
 * model items, substituting "unknown" labels for empty names. Methods that return a Cursor leave
 * it open for the caller to close, while the finder methods close their own.
 */
package com.bribeza.music.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.library.item.MediaRef;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class with methods with data handling of music data.
 */
public final class MusicDao {
    
    /**
     * Insert a album to local database.
     * 
     * @param album
     * @return
     */
    public static long insertAlbum(AlbumItem album) {
        // The row id from SQLiteDatabase.insert is copied into album.albumId. A failed insert returns
        // -1, which becomes "-1".
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // An empty or null name is stored as "unknown album", the same label insertSong looks up,
        // so every song without an album shares one row.
        values.put("album_name", TextUtils.isEmpty(album.albumName) ? "unknown album" : album.albumName);
        values.put("album_cover", album.coverPath);
        values.put("album_web_id", album.webId);
        values.put("album_cover_hq_url", album.coverHqUrl);
        values.put("album_cover_hq_path", album.coverHqPath);
        values.put("album_cover_id3", album.coverId3);
        // The values are never empty because album_name is always put, so the null column hack
        // argument is not needed.
        long id = db.insert("albums", null, values);
        album.albumId = String.valueOf(id);
        return id;
    }
    
    /**
     * Update the colunms of album.
     * Notice: item must be an item from querying database.
     * 
     * @param album
     */
    public static void updateAlbum(AlbumItem album) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("album_name", TextUtils.isEmpty(album.albumName) ? "unknown album" : album.albumName);
        values.put("album_cover", album.coverPath);
        values.put("album_web_id", album.webId);
        values.put("album_cover_hq_url", album.coverHqUrl);
        values.put("album_cover_hq_path", album.coverHqPath);
        values.put("album_cover_id3", album.coverId3);
        // Only this method writes update_album_times; insertAlbum leaves that column out of its
        // values.
        values.put("update_album_times", album.updateTime);
        // Rows are matched by album.albumId, so the item must carry an id from a query or from
        // insertAlbum.
        db.update("albums", values, "album_id=?", new String[] {album.albumId});
    }
    
    /**
     * Query all the albums on local database.
     * 
     * @return Cursor has all the albums
     */
    public static Cursor queryAlbums() {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        
        // Sorting uses Android's LOCALIZED collation so names order by the device locale; the
        // caller owns and must close the returned cursor.
        return db.query("albums_info", null, null, null, null, null,
                "album_name COLLATE LOCALIZED ASC");
    }
    
    /**
     * Find album with name
     * 
     * @param name
     * @return
     */
    public static AlbumItem findAlbumByName(String name) {
        AlbumItem item = null;
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        // Applying upper() to both sides makes the match case-insensitive; SQLite's built-in
        // upper() folds only ASCII letters, so accented names must match in case.
        String selection = "upper(album_name) = upper(?)";
        Cursor cursor = db.query("albums_info", null, selection, new String[] { name }, null, null,
                null);
        if (cursor != null) {
            final int count = cursor.getCount();
            // If several rows match, only the first is used; null is returned when none match or
            // the cursor is null.
            if (count > 0) {
                cursor.moveToFirst();
                item = albumFromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }
    
    /**
     * Each element must be an ArtistItem or the cast throws; every item receives its new artistId
     * in place, and the same list is returned. The inserts are separate, not one transaction.
     */
    public static ArrayList insertArtists(ArrayList artists) {
        if (artists == null) {
            return null;
        }
        for (Object artist : artists) {
            insertArtist((ArtistItem) artist);
        }
        return artists;
    }
    
    public static long insertArtist(ArtistItem artist) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        
        // Empty names become "unknown artist", the label insertSong also uses for songs without an
        // artist.
        values.put("artist_name", TextUtils.isEmpty(artist.artistName) ? "unknown artist" : artist.artistName);
        
        long id = db.insert("artists", null, values);
        // As with albums, a failed insert leaves artistId as "-1".
        artist.artistId = String.valueOf(id);
        return id;
        
    }
    
    /**
     * Insert a song to local database.
     * 
     * @param song A MusicItem object which contains song params.
     */
    public static void insertSong(MusicItem song) {
        
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        
        String albunName = song.getAlbumName();
        String artistName = song.getArtist();
        // The emptiness is remembered before the name is replaced, because later steps must not
        // give the shared "unknown album" row a song's cover path.
        boolean isNullAlbum = TextUtils.isEmpty(albunName);
        albunName = isNullAlbum ? "unknown album" : StringUtils.normalize(albunName);
        artistName = TextUtils.isEmpty(artistName) ? "unknown artist" : StringUtils.normalize(artistName);
        
        // The three parts are stored as parent, parent_name and display_name; a null split ends
        // the method before any album or artist lookup, so nothing at all is written for that
        // song.
        String[] pathStr = FileUtils.splitPathParts(song.getFilepath());
        if (pathStr == null) {
            return;
        }
        
        String songName = song.getTitle();
        if (TextUtils.isEmpty(songName)) {
            // Without a title, the file name minus its last extension is used: "track01.mp3" gives
            // "track01". Because ind must be above 0, a name such as ".hidden" or one with no dot
            // is kept whole.
            String displayName = pathStr[2];
            int ind = displayName.lastIndexOf('.');
            if (ind > 0) {
                displayName = displayName.substring(0, ind);
            }
            songName = StringUtils.normalize(displayName);
        } else {
            songName = StringUtils.normalize(songName);
        }
        // double check for album and artist
        AlbumItem albumItem = findAlbumByName(albunName);
        // insertSong uses the case-insensitive lookup for artists as for albums; if several rows
        // match, the last one read is returned.
        ArtistItem artistItem = findArtistByNameIgnoreCase(artistName);
        long albumId, artistId;
        
        // -1 marks a missing artist; the insert is deferred until after the album step.
        artistId = artistItem == null ? -1 : Long.parseLong(artistItem.artistId);
        if (albumItem == null) {
            // need to insert, insert first and get new item
            AlbumItem newItem = new AlbumItem();
            newItem.albumName = albunName;
            // The shared "unknown album" row gets no coverPath, so one song's art does not become
            // its cover; the coverId3 check below does not depend on isNullAlbum.
            if (!isNullAlbum) {
                newItem.coverPath = song.getAlbumArt();
            }
            
            // Art whose path starts with the app's album-art directory is kept only as coverPath;
            // any other art path is also recorded as coverId3.
            if (StringUtils.isNotEmpty(song.getAlbumArt()) && !song.getAlbumArt().startsWith(
                    StoragePaths.peekInstance().getAlbumArtDir())) {
                newItem.coverId3 = song.getAlbumArt();
            }
            // insertAlbum also writes the new row id into newItem.albumId.
            albumId = insertAlbum(newItem);
        } else {
            // An existing album is rewritten only when the song brings art; updateAlbum writes
            // every column from the item read by findAlbumByName, so its other fields are written
            // back as they were read.
            albumId = Integer.valueOf(albumItem.albumId);
            if (!TextUtils.isEmpty(song.getAlbumArt())) {
                if (!isNullAlbum) {
                    albumItem.coverPath = song.getAlbumArt();
                }
                if (StringUtils.isNotEmpty(song.getAlbumArt()) && !song.getAlbumArt().startsWith(
                        StoragePaths.peekInstance().getAlbumArtDir())) {
                    albumItem.coverId3 = song.getAlbumArt();
                }
                
                updateAlbum(albumItem);
            }
        }
        // set albumId to input
        song.setAlbumId(String.valueOf(albumId));
        
        // The artist is inserted only after the album step; if that insert fails, -1 is stored as
        // the song's artist_id.
        if (artistId == -1) {
            ArtistItem newItem = new ArtistItem();
            newItem.artistName = artistName;
            artistId = insertArtist(newItem);
        }
        
        values.put("album_id", albumId);
        
        values.put("artist_id", artistId);
        values.put("data", song.getFilepath());
        
        values.put("parent", pathStr[0]);
        values.put("parent_name", pathStr[1]);
        values.put("display_name", pathStr[2]);
        
        // The song's added time goes into last_modified_time, the column querySongsByModifiedTime
        // sorts on.
        values.put("last_modified_time", song.getAddedTime());
        
        values.put("download_music_id", song.getOnlineMusicId());
        // title falls back to the file name without extension
        values.put("title", songName);
        
        // The flag is stored as 1 or 0; songFromCursor reads any value above 0 as true.
        values.put("is_new", song.isNew() ? 1 : 0);
        
        // The new song row id is not kept; the song object receives only its album id from this
        // method.
        db.insert("songs", null, values);
    }
    
    /**
     * Insert multiple songs to local database.
     * 
     * @param list MusicItem list.
     */
    public static void insertSongs(ArrayList list) {
        if (list == null) {
            return;
        }
        
        // Each element must be a MusicItem; songs are inserted one by one through insertSong with
        // no shared transaction, and a song whose path cannot be split is skipped without
        // affecting the rest.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MusicItem song = (MusicItem) list.get(i);
            
            insertSong(song);
        }
        
    }
    
    /**
     * Find a artist by its name
     * 
     * @param name the name of artist
     * @return the last matching artist, or null if none.
     */
    public static ArtistItem findArtistByName(String name) {
        ArtistItem item = null;
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        // Exact, case-sensitive equality, unlike findArtistByNameIgnoreCase.
        String selection = "artist_name=?";
        Cursor cursor = db.query("artists_info", null, selection, new String[] { name }, null, null,
                null);
        if (cursor != null) {
            // Every matching row is read and each overwrites item, so the last row wins.
            while (cursor.moveToNext()) {
                item = artistFromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }
    
    /**
     * Find a artist by its name, ignoring case
     * 
     * @param name the name of artist
     * @return the last matching artist, or null if none.
     */
    public static ArtistItem findArtistByNameIgnoreCase(String name) {
        ArtistItem item = null;
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        String selection = "upper(artist_name) = upper(?)";
        Cursor cursor = db.query("artists_info", null, selection, new String[] { name }, null, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = artistFromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }
    
    /**
     * Returns null rather than an empty list when no album has a non-empty high-quality cover
     * path, so callers must check for null.
     */
    public static List getAlbumCoverPaths() {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("albums", new String[] { "album_cover_hq_path" }, null,
                null, null, null, null);
        List lst = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A missing column gives index -1, which becomes a null path and is skipped like
                // an empty one.
                int column = cursor.getColumnIndex("album_cover_hq_path");
                String path = column == -1 ? null : cursor.getString(column);
                if (StringUtils.isNotEmpty(path)) {
                    if (lst == null) {
                        lst = new ArrayList();
                    }
                    lst.add(path);
                }
                
            }
            cursor.close();
        }
        return lst;
    }
    
    /**
     * Create a MusicItem object from a cursor.
     * 
     * @param cursor
     * @return
     */
    public static MusicItem songFromCursor(Cursor cursor) {
        // Each column is looked up by name and a missing one yields "" or 0, so this method
        // accepts any projection, with songs_info rows filling every field.
        if (cursor == null) {
            return null;
        }
        String albumNo = "";
        String albumName = "", coverUrl = "", artistNo = "", artistName = "";
        
        // parse cursor data
        int colind = cursor.getColumnIndex("_id");
        String songNo = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("data");
        String songPath = colind == -1 ? "" : cursor.getString(colind);
        
        colind = cursor.getColumnIndex("title");
        String songName = colind == -1 ? "" : cursor.getString(colind);
        // Both an empty title and the literal "<unknown>" become "unknown song"; album and artist
        // names below follow the same rule.
        if (TextUtils.isEmpty(songName) || songName.equals("<unknown>")) {
            songName = "unknown song";
        }
        colind = cursor.getColumnIndex("album_id");
        albumNo = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_name");
        albumName = colind == -1 ? "" : cursor.getString(colind);
        if (TextUtils.isEmpty(albumName) || albumName.equals("<unknown>")) {
            albumName = "unknown album";
        }
        colind = cursor.getColumnIndex("album_cover");
        coverUrl = colind == -1 ? "" : cursor.getString(colind);
        
        colind = cursor.getColumnIndex("artist_id");
        artistNo = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("artist_name");
        artistName = colind == -1 ? "" : cursor.getString(colind);
        if (TextUtils.isEmpty(artistName) || artistName.equals("<unknown>")) {
            artistName = "unknown artist";
        }
        
        boolean isNew = false;
        colind = cursor.getColumnIndex("is_new");
        if (colind != -1) {
            // Any positive is_new value counts as new.
            isNew = cursor.getInt(colind) > 0;
        }
        colind = cursor.getColumnIndex("download_music_id");
        String musicId = colind == -1 ? "" : cursor.getString(colind);
        
        colind = cursor.getColumnIndex("lyric");
        String lyric = colind == -1 ? "" : cursor.getString(colind);
        
        int count = 0;
        colind = cursor.getColumnIndex("update_song_times");
        // count holds the song's update value here and is reused below for the album's, which is
        // safe because setSongUpdateDay has already taken this value.
        count = colind == -1 ? 0 : cursor.getInt(colind);
        
        int correctTime = 0;
        colind = cursor.getColumnIndex("correct_time");
        correctTime = colind == -1 ? 0 : cursor.getInt(colind);
        
        // create song item
        MusicItem song = new MusicItem();
        song.setMusicId(songNo);
        song.setTitle(songName);
        song.setAlbumId(albumNo);
        song.setAlbumName(albumName);
        song.setAlbumArt(coverUrl);
        song.setArtistId(artistNo);
        song.setArtist(artistName);
        song.setFilepath(songPath);
        song.setNew(isNew);
        song.setOnlineMusicId(musicId);
        song.setLyricFilePath(lyric);
        song.setSongUpdateDay(count);
        song.setInfoCorrectDay(correctTime);
        
        // build the song's album
        colind = cursor.getColumnIndex("album_web_id");
        String webid = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_cover_hq_url");
        String hqUrl = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_cover_hq_path");
        String hqPath = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_cover_id3");
        String cover3 = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("update_album_times");
        count = colind == -1 ? 0 : cursor.getInt(colind);
        
        // The album item is filled from the same row, so it carries the same fields
        // albumFromCursor reads except numOfSongs.
        AlbumItem albumItem = new AlbumItem();
        albumItem.albumId = albumNo;
        albumItem.albumName = albumName;
        albumItem.coverPath = coverUrl;
        albumItem.webId = webid;
        albumItem.coverHqUrl = hqUrl;
        albumItem.coverHqPath = hqPath;
        albumItem.coverId3 = cover3;
        albumItem.updateTime = count;
        
        song.setAlbumItem(albumItem);
            
        return song;
    }
    
    public static AlbumItem albumFromCursor(Cursor cursor) {
        // Besides null, an empty cursor returns null; otherwise the current row is read, so the
        // caller must have moved the cursor onto a row first, as findAlbumByName does with
        // moveToFirst.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        
        int colind = cursor.getColumnIndex("album_id");
        String albumNo = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_name");
        String albumName = colind == -1 ? "" : cursor.getString(colind);
        if (TextUtils.isEmpty(albumName) || albumName.equals("<unknown>")) {
            albumName = "unknown album";
        }
        colind = cursor.getColumnIndex("album_cover");
        String coverUrl = colind == -1 ? "" : cursor.getString(colind);
        
        colind = cursor.getColumnIndex("album_web_id");
        String webid = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_cover_hq_path");
        String hqPath = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_cover_hq_url");
        String hqUrl = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("album_cover_id3");
        String cover3 = colind == -1 ? "" : cursor.getString(colind);
        
        int time = 0;
        colind = cursor.getColumnIndex("update_album_times");
        time = colind == -1 ? 0 : cursor.getInt(colind);
        
        colind = cursor.getColumnIndex("numsongs");
        // numsongs is read as text, giving "" when the column is absent.
        String numSong = colind == -1 ? "" : cursor.getString(colind);
        
        AlbumItem albumItem = new AlbumItem();
        albumItem.albumId = albumNo;
        albumItem.albumName = albumName;
        albumItem.coverPath = coverUrl;
        albumItem.webId = webid;
        albumItem.coverHqPath = hqPath;
        albumItem.coverHqUrl = hqUrl;
        albumItem.coverId3 = cover3;
        albumItem.updateTime = time;
        albumItem.numOfSongs = numSong;
        
        return albumItem;
    }
    
    public static ArtistItem artistFromCursor(Cursor cursor) {
        // Unlike albumFromCursor there is no empty-cursor check; the caller must position the
        // cursor on a row.
        if (cursor == null) {
            return null;
        }
        int colind = cursor.getColumnIndex("artist_id");
        String artistNo = colind == -1 ? "" : cursor.getString(colind);
        colind = cursor.getColumnIndex("artist_name");
        String artistName = colind == -1 ? "" : cursor.getString(colind);
        if (TextUtils.isEmpty(artistName) || artistName.equals("<unknown>")) {
            artistName = "unknown artist";
        }
        colind = cursor.getColumnIndex("numsongs");
        String numSong = colind == -1 ? "" : cursor.getString(colind);
        
        ArtistItem artistItem = new ArtistItem();
        artistItem.artistId = artistNo;
        artistItem.artistName = artistName;
        artistItem.numOfSongs = numSong;
        return artistItem;
    }
    
    /**
     * Always returns a list, empty when no parent rows exist or the cursor is null.
     */
    public static ArrayList listParents() {
        ArrayList lst = new ArrayList();
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        String[] projection = new String[] { "path", "scanned_time" };
        Cursor cursor = db.query("parents", projection, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaRef item = mediaRefFromCursor(cursor);
                lst.add(item);
            }
            cursor.close();
        }
        return lst;
    }
    
    /**
     * Column indexes are used without a -1 check, so both columns must be in the projection, as
     * listParents guarantees; scanned_time is placed in the item's rowId field.
     */
    private static MediaRef mediaRefFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int colind = cursor.getColumnIndex("path");
        String path = cursor.getString(colind);
        colind = cursor.getColumnIndex("scanned_time");
        long time = cursor.getLong(colind);
        
        MediaRef item = new MediaRef();
        item.path = path;
        item.rowId = time;
        return item;
    }
    
    public static void insertParent(String path, long time) {
        // Empty paths and paths with an audio file suffix are ignored, so only folder paths are
        // stored; no duplicate check is made before the insert.
        if (TextUtils.isEmpty(path) || FileUtils.hasAudioSuffix(path)) {
            return;
        }
        
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("scanned_time", time);
        
        db.insert("parents", null, values);

    }
    
    public static void deleteParent(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        
        // Deletes only rows whose path equals the argument exactly; rows for sub-folders are kept.
        db.delete("parents", "path=?", new String[] { path });
    }
    
    /**
     * The caller supplies the selection and its arguments; a null selection returns every row. The
     * caller must close the cursor.
     */
    public static Cursor querySongs(String whereClause, String[] value) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        return db.query("songs_info", null, whereClause, value, null, null, null);
    }
    
    public static MusicItem findSongByPath(String path) {
        MusicItem item = null;
        // An empty path returns null without a query; if several rows share the path, only the
        // first is turned into an item.
        if (!StringUtils.isEmpty(path)) {
            Cursor cursor = querySongs("data=?", new String[] { path });
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    item = songFromCursor(cursor);
                }
                cursor.close();
            }

        }
        return item;
    }
    
    /**
     * Returns true only when at least one song row was removed; favorite rows for the same path
     * are left in place.
     */
    public static boolean deleteSongByPath(String path) {
        SQLiteDatabase database = SongDatabaseHelper.getInstance().getWritableDatabase();
        return database.delete("songs", "data=?", new String[] { path }) > 0;
    }
    
    public static int updateLyric(String path, String lyric) {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        
        // An empty lyric returns 0 without writing, so a stored lyric cannot be cleared through
        // this method.
        if (StringUtils.isEmpty(lyric)) {
            return 0;
        }
        SQLiteDatabase database = SongDatabaseHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[] { path };
        ContentValues values = new ContentValues();
        values.put("lyric", lyric);
        return database.update("songs", values, "data=?", whereArgs);
        
    }
    
    /**
     * The given values are written unchanged to every song row whose data equals the item's file
     * path; the number of updated rows is returned, or 0 for a null item or empty path.
     */
    public static int updateSong(MusicItem item, ContentValues values) {
        if (item == null || StringUtils.isEmpty(item.getFilepath())) {
            return 0;
        }
        SQLiteDatabase database = SongDatabaseHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[] { item.getFilepath() };
        return database.update("songs", values, "data=?", whereArgs);
    }
    
    public static Cursor querySongsByTitle(String whereClause, String[] value) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        return db.query("songs_info", null, whereClause, value, null, null,
                "title COLLATE LOCALIZED ASC");
    }
    
    public static Cursor querySongsByModifiedTime(String whereClause) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getReadableDatabase();
        // The selection is used without bound arguments, so any values must already be in the
        // clause; the newest modified time comes first.
        return db.query("songs_info", null, whereClause, null, null, null,
                "last_modified_time DESC");
    }
    
    /**
     * Unlike insertFavorites this does not check for an existing row; it returns the new row id,
     * or -1 if the insert fails.
     */
    public static long insertFavorite(String path) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put("song_path", path);
        return db.insert("favorite", null, values);
    }
    
    public static int insertFavorites(List items) {
		SQLiteDatabase db = SongDatabaseHelper.getInstance()
				.getWritableDatabase();
		int count = 0;
		// All checks and inserts run in one transaction: they commit together only when
		// setTransactionSuccessful is reached, and an exception rolls every insert back.
		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			String[] bindArgs = new String[1];

			for (Object item2 : items) {
				MusicItem item = (MusicItem) item2;
				bindArgs[0] = item.getFilepath();
				// The existence check sees rows inserted earlier in the same transaction, so a
				// path listed twice in items is inserted once.
				Cursor itemCursor = db.query("favorite", null,
						"song_path=?", bindArgs, null, null,
						null);
				if (itemCursor == null || itemCursor.getCount() == 0) {
					values.put("song_path", item.getFilepath());
					long id = db.insert("favorite", null,
							values);
					// Clearing lets the one ContentValues object be reused for the next item.
					values.clear();
					// Only successful new rows are counted: three items with one already a
					// favorite return 2.
					if (id != -1)
						count++;
				}

				if (itemCursor != null) {
					itemCursor.close();
				}

			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

		return count;
	}
    
    public static boolean deleteFavorite(String path) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        return db.delete("favorite", "song_path=?", new String[] { path }) > 0;
    }
    
    public static int deleteFavorites(List items) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        // Builds one placeholder per item, e.g. "song_path IN (?,?,?)" for three items, with the
        // file paths bound in the same order; the number of deleted rows is returned.
        StringBuilder whereClause = new StringBuilder("song_path IN (");
        String[] bindArgs = new String[items.size()];
        for (int index = 0; index < items.size(); index++) {
            whereClause.append('?');
            if (index != items.size() - 1) {
                whereClause.append(",");
            }
            MusicItem item = (MusicItem) items.get(index);
            bindArgs[index] = item.getFilepath();
        }
        
        whereClause.append(')');
        
        return db.delete("favorite", whereClause.toString(), bindArgs);
    }
    
    public static Cursor queryFavoriteSongs() {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        // Rows come highest fav_id first; the caller must close the cursor.
        return db.query("favorite_songs", null, null, null, null, null,
                "fav_id DESC");
    }
    
    public static boolean isFavorite(String path) {
        SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.query("favorite", null, "song_path=?",
                new String[] { path }, null, null, null);
        boolean isFavorite = false;
        if (cursor != null) {
            // A path counts as favorite when at least one favorite row has it; a null cursor gives
            // false.
            isFavorite = cursor.getCount() > 0;
            cursor.close();
        }
        return isFavorite;
    }
}
