/*
 * Wraps the Android MediaStore audio provider for the music library. Song queries and the tag
 * update share a cached base selection that drops paths containing any MediaFolders.FOLDERS entry,
 * non-audio MIME types and files of 150000 bytes or less; callers may append their own clause to
 * it. Query methods hand back raw cursors that the caller must close, and readSong, readAlbum and
 * readArtist turn the cursor's current row into model items, filling placeholder names for empty
 * or "<unknown>" values. Tag and album-art updates find the album through queryAlbumByName and use
 * its id only when exactly one album row has that name.
 */
package com.bribeza.music.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bribeza.base.MediaFolders;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; the shared state is the lazily built baseSelection and the fixed song
 * projection.
 */
public final class MediaStoreQuery {

    /**
     * Built once by buildBaseSelection and never reset, so later changes to MediaFolders.FOLDERS
     * do not reach it.
     */
    private static String baseSelection;
    /**
     * The song columns that readSong reads; readSong looks them up by name, so their order here
     * does not matter.
     */
    private static final String[] projection = {
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ARTIST_ID,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATE_MODIFIED
    };

    // Excludes the known folders and keeps only audio files larger than 150000 bytes
    private synchronized static String buildBaseSelection() {
        // The method is synchronized, so threads that call it at the same time build the string
        // only once.
        if (baseSelection == null) {
            StringBuilder sb = new StringBuilder();
            String[] bypath = MediaFolders.FOLDERS;
            for (String path : bypath) {
                // Each folder adds a clause and a trailing AND that the MIME/size clause closes;
                // with folders {"a","b"} the result is "_data not like '%a%' AND _data not like
                // '%b%' AND mime_type like 'audio%' AND _size>150000", and with no folders only
                // the MIME/size clause remains.
                sb.append(MediaStore.Audio.Media.DATA + " not like " + "'%" + path + "%'");
                sb.append(" AND ");
            }
            sb.append(
                MediaStore.Audio.Media.MIME_TYPE + " like 'audio%' AND " +
                MediaStore.Audio.Media.SIZE + ">" + 150000);

            baseSelection = sb.toString();

        }

        return baseSelection;
    }

    public static Cursor querySongs(Context context) {
        return querySongsWhere(context, null, null);
    }

    /**
     * The caller's clause is appended without parentheses, so an OR inside it binds looser than
     * the base AND chain; selectionArgs fill only the caller's ? placeholders, because the base
     * selection has none.
     */
    public static Cursor querySongsWhere(Context context, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // This local shadows the static field, and += makes a new string, so the cached selection
        // is left unchanged.
        String baseSelection = buildBaseSelection();
        if (!TextUtils.isEmpty(selection)) {
            baseSelection += " AND " + selection;
        }
        return resolver.query(uri, projection, baseSelection, selectionArgs, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
    }

    /**
     * Writes title, album and artist to the media row whose DATA equals path; the base selection
     * is part of the WHERE clause, so a file it filters out, such as one of 150000 bytes or less,
     * is not updated.
     */
    public static void updateSongTags(Context context, MusicItem musicItem, String path) {
        ContentResolver resolver = context.getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, musicItem.getTitle());
        values.put(MediaStore.Audio.Media.ALBUM, musicItem.getAlbumName());
        values.put(MediaStore.Audio.Media.ARTIST, musicItem.getArtist());

        long albumId = -1;
        // The album name is kept in the albumName field (see readSong). ALBUM_ID is set only when
        // exactly one album row has that name.
        Cursor albumCursor = queryAlbumByName(context, musicItem.getAlbumName());
        // queryAlbumByName returns null for an empty album name, in which case ALBUM_ID is left
        // out of the update.
        if (albumCursor != null) {
            if (albumCursor.moveToNext()) {
                int colidx = albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                if (colidx != -1) {
                    albumId = albumCursor.getLong(colidx);

                    // A second row means the name is ambiguous, so no album id is trusted.
                    if (albumCursor.moveToNext()) {
                        // album's name not unique, ignore albumId
                        albumId = -1;
                    }
                }
            }

            albumCursor.close();
        }
        if (albumId != -1) {
            // set album_id
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        }
        // Only the id, when found, and the three tag columns are written; other columns of the row
        // keep their values.
        resolver.update(uri, values, buildBaseSelection() + " AND " + MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }

    /**
     * Points the album's cover at path by replacing its row in the albumart table, reporting
     * "upal_fail" for a null cursor, for more than one album with the name or for no match, and
     * "upal_succ" after the insert.
     */
    public static void updateAlbumArt(Context context, MusicItem musicItem, String path) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        Uri uri = Uri.parse("content://media/external/audio/albumart");
        Cursor cursor = queryAlbumByName(context, musicItem.getAlbumName());
        if (cursor == null) {
            StatsReporter.reportDownloadMessage("upal_fail", "album cursor is null");
        } else {
            // More than one album with this name means the target is ambiguous, so nothing is
            // changed.
            if (cursor.getCount() > 1) {
                StatsReporter.reportDownloadMessage("upal_fail", "album named \"" + musicItem.getAlbumName() + "\" count > 1");
                cursor.close();
            } else {
                long albumId = -1;
                if (cursor.moveToNext()) {
                    int colidx = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if (colidx != -1) {
                        String albumArt = cursor.getString(colidx);
                        // When the album already uses this path, the method returns early and
                        // reports no event.
                        if (albumArt != null && albumArt.equals(path)) {
                            cursor.close();
                            return;
                        }
                    }
                    colidx = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                    if(colidx != -1) {
                        albumId = cursor.getLong(colidx);
                    }
                }
                cursor.close();
                if(albumId != -1) {
                    // The old art row for the album is deleted before the insert, so the album is
                    // left with a single mapping to the new path.
                    resolver.delete(ContentUris.withAppendedId(uri, albumId), null, null);

                    values.clear();
                    values.put("album_id", Long.valueOf(albumId));
                    values.put("_data", path);
                    resolver.insert(uri, values);
                    // Success is reported without checking what insert returned.
                    StatsReporter.reportDownloadEvent("upal_succ");
                } else {
                    StatsReporter.reportDownloadMessage("upal_fail", "No album result found for album:" + musicItem.getAlbumName());
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name; otherwise the caller owns and must close the cursor.
     */
    private static Cursor queryAlbumByName(Context context, String album) {
        Cursor cursor = null;
        if (!StringUtils.isEmpty(album)) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            StringBuilder whereBuilder = new StringBuilder();
            List<String> selectArgsList = new ArrayList<String>();
            if (!StringUtils.isEmpty(album)) {
                whereBuilder.append(MediaStore.Audio.Albums.ALBUM + "=?");
                selectArgsList.add(album);
            }
            String[] selectArgs = new String[selectArgsList.size()];
            selectArgsList.toArray(selectArgs);
            // A null projection returns every album column, which lets callers read both _ID and
            // ALBUM_ART from the same cursor.
            cursor = resolver.query(uri, null, whereBuilder.toString(), selectArgs, "");
        }

        return cursor;
    }

    // songs ordered by most recently added first
    public static Cursor querySongsByDateAdded(Context context, String selection) {
        // The caller's clause is appended as in querySongsWhere, but no selection arguments are
        // passed, so it cannot use ? placeholders.
        String baseSelection = buildBaseSelection();

        if (!TextUtils.isEmpty(selection)) {
            baseSelection += " AND " + selection;
        }

        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                baseSelection,
                null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    /**
     * Every song that passes the base selection, newest DATE_ADDED first.
     */
    public static Cursor querySongsRecent(Context context) {
        return querySongsByDateAdded(context, null);
    }

    /**
     * Artists are not filtered by the base selection, unlike the song queries.
     */
    public static Cursor queryArtists(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String projection[] = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };
        return resolver.query(uri, projection, null, null, MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED ASC");
    }

    public static Cursor queryAlbums(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String projection[] = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        // The NUMBER_OF_SONGS>0 clause drops album rows that have no songs.
        return resolver.query(uri, projection, MediaStore.Audio.Albums.NUMBER_OF_SONGS + ">0", null, MediaStore.Audio.Albums.ALBUM + " COLLATE LOCALIZED ASC");
    }

    /**
     * Reads the row the cursor is already on without moving it, so the caller positions the
     * cursor; returns null for a null cursor, and a missing column yields "" for strings or 0 for
     * the time.
     */
    public static MusicItem readSong(Cursor cursor) {
        MusicItem item = null;

        if (cursor != null) {
            int colidIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int colfpIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int coltitleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int colalbumIdIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int colalbumIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int colthumbIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            int colartistIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int colDateModifiedIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

            String id = (colidIdx == -1 )? "" : cursor.getString(colidIdx);
            String filepath = (colfpIdx == -1 )? "" : cursor.getString(colfpIdx);
            String title = (coltitleIdx == -1 )? "" : cursor.getString(coltitleIdx);
            // The placeholder is chosen before normalizing, so an empty or "<unknown>" title
            // becomes "unknown song".
            if(TextUtils.isEmpty(title) || title.equals("<unknown>")) {
                title = "unknown song";
            }
            title = StringUtils.normalize(title);
            String album_id = (colalbumIdIdx == -1 )? "" : cursor.getString(colalbumIdIdx);
            String album = (colalbumIdx == -1 )? "" : cursor.getString(colalbumIdx);
            if(TextUtils.isEmpty(album) || album.equals("<unknown>")) {
                album = "unknown album";
            }
            album = StringUtils.normalize(album);
            String artist_id = (colthumbIdx == -1 )? "" : cursor.getString(colthumbIdx);
            String artist = (colartistIdx == -1 )? "" : cursor.getString(colartistIdx);
            if(TextUtils.isEmpty(artist) || artist.equals("<unknown>")) {
                artist = "unknown artist";
            }
            // Unlike title and album, the artist is not passed through StringUtils.normalize; runs
            // of spaces are collapsed, so "The   Band" becomes "The Band".
            artist = artist.replaceAll(" +", " ");
            // The added time comes from DATE_MODIFIED, not DATE_ADDED, which querySongsByDateAdded
            // sorts on.
            long addTime = (colDateModifiedIdx == -1)? 0 : cursor.getLong(colDateModifiedIdx);

            item = new MusicItem();
            item.setMusicId(id);
            item.setTitle(title);
            // The album id goes into setAlbumId, the album name into setAlbumName and the artist id
            // into setArtistId. Readers of MusicItem rely on this mapping.
            item.setAlbumId(album_id);
            item.setAlbumName(album);
            item.setArtistId(artist_id);
            item.setArtist(artist);
            item.setFilepath(filepath);
            item.setAddedTime(addTime);

        }

        return item;

    }

    /**
     * Maps the current album row; the song count is kept as a string, "" when the column is
     * missing, and coverPath is whatever ALBUM_ART holds.
     */
    public static AlbumItem readAlbum(Cursor cursor) {
        AlbumItem item = null;

        if (cursor != null) {
            int colidIdx = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            int coltitleIdx = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int coluriIdx = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            int colSongCntIdx = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

            String id = (colidIdx == -1 )? "" : cursor.getString(colidIdx);
            String title = (coltitleIdx == -1 )? "" : cursor.getString(coltitleIdx);
            if(TextUtils.isEmpty(title) || title.equals("<unknown>")) {
                title = "unknown album";
            }
            title = StringUtils.normalize(title);
            String uri = (coluriIdx == -1 )? "" : cursor.getString(coluriIdx);
            String songCnt = (colSongCntIdx == -1 )? "" : cursor.getString(colSongCntIdx);

            item = new AlbumItem();
            item.albumId = id;
            item.albumName = title;
            item.coverPath = uri;
            item.numOfSongs = songCnt;

        }
        return item;

    }

    /**
     * Maps the current artist row in the same way, taking the track count from NUMBER_OF_TRACKS as
     * a string.
     */
    public static ArtistItem readArtist(Cursor cursor) {
        ArtistItem item = null;

        if (cursor != null) {
            int colidIdx = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
            int coltitleIdx = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int colSongCntIdx = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

            String id = (colidIdx == -1 )? "" : cursor.getString(colidIdx);
            String title = (coltitleIdx == -1 )? "" : cursor.getString(coltitleIdx);
            if(TextUtils.isEmpty(title) || title.equals("<unknown>")) {
                title = "unknown artist";
            }
            title = StringUtils.normalize(title);
            String songCnt = (colSongCntIdx == -1 )? "" : cursor.getString(colSongCntIdx);

            item = new ArtistItem();
            item.artistId = id;
            item.artistName = title;
            item.numOfSongs = songCnt;

        }
        return item;

    }

    /**
     * Uses the app-wide AppContext.context rather than a parameter; getContentUriForPath picks the
     * media volume from the path, and the result is true only when at least one row was deleted.
     */
    public static boolean deleteSongFile(String filepath) {
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(filepath);
            int cnt = AppContext.context.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", new String[]{
                filepath
            });
            return cnt > 0;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
    
}
