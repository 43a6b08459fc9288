// Stand-in (stubs/) for Android's media provider (MediaStore, authority "media"), the host's part.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Stand-in for Android's media provider: the audio media table, and the albums and artists that
 * are computed from its rows, kept in its own SQLite database. Addresses are
 * content://media/VOLUME/audio/{media,albums,artists,albumart}[/ID], any volume. A row's album
 * and artist names give its album_id and artist_id. Queries, inserts, and updates and deletes by
 * selection work as on a device; the files themselves are the app's and the scanner's business.
 * The start command and the tests register it in place of Robolectric's.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, title TEXT, title_key TEXT,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, mime_type TEXT, _size INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, is_ringtone INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE album_keys(_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE artist_keys(_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albumart(_id INTEGER PRIMARY KEY, album_id INTEGER UNIQUE, _data TEXT)");
                // These views give only the columns named. Android's albums and artists also carry
                // columns such as album_key, first_year, artist_key and number_of_albums, so a
                // projection naming those fails here.
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, COUNT(*) AS numsongs,"
                        + " (SELECT _data FROM albumart WHERE albumart.album_id=audio.album_id) AS album_art"
                        + " FROM audio WHERE album_id IS NOT NULL GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks"
                        + " FROM audio WHERE artist_id IS NOT NULL GROUP BY artist_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table an address names: audio (media), albums, artists or albumart; null for others. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Only the audio media, albums, artists and albumart addresses are served here. Android's
        // provider also serves images, video, files, and audio playlists and genres, which get
        // null or no change from this stub.
        if (path.size() < 3 || !"audio".equals(path.get(1))) {
            return null;
        }
        String name = path.get(2);
        return "media".equals(name) ? "audio" : "albums".equals(name) || "artists".equals(name) || "albumart".equals(name) ? name : null;
    }

    /** The selection, narrowed to the row an address ends with (an album's for albumart). */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String row = "albumart".equals(table(uri)) ? "album_id=?" : "_id=?";
        return TextUtils.isEmpty(selection) ? row : "(" + selection + ") AND " + row;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() < 4 ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    /** Gives the row the ids of its album and artist, by name, as the scanner does. */
    private static void keys(SQLiteDatabase db, ContentValues values) {
        for (String name : new String[]{"album", "artist"}) {
            String value = values.getAsString(name);
            if (value != null) {
                ContentValues key = new ContentValues();
                key.put(name, value);
                db.insertWithOnConflict(name + "_keys", null, key, SQLiteDatabase.CONFLICT_IGNORE);
                values.put(name + "_id", DatabaseUtils.longForQuery(db,
                        "SELECT _id FROM " + name + "_keys WHERE " + name + "=?", new String[]{value}));
            }
        }
        if (values.containsKey("title")) {
            // Plain lower case in this stub; Android derives title_key with
            // MediaStore.Audio.keyFor, a collation key that also drops leading articles such as
            // "the".
            values.put("title_key", values.getAsString("title") == null ? null : values.getAsString("title").toLowerCase());
        }
    }

    private void changed(int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/audio/media"), null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (!"audio".equals(table) && !"albumart".equals(table)) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if ("audio".equals(table)) {
            keys(db, values);
            if (!values.containsKey("date_added")) {
                values.put("date_added", System.currentTimeMillis() / 1000);
            }
        }
        long id = db.insert(table, null, values);
        changed(id < 0 ? 0 : 1);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"audio".equals(table(uri))) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        keys(db, values);
        int rows = db.update("audio", values, where(uri, selection), whereArgs(uri, selectionArgs));
        changed(rows);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (!"audio".equals(table) && !"albumart".equals(table)) {
            return 0;
        }
        int rows = helper.getWritableDatabase().delete(table, where(uri, selection), whereArgs(uri, selectionArgs));
        changed(rows);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; Android's provider gives a MIME type for its media addresses, such as
        // vnd.android.cursor.dir/audio for the audio list.
        return null;
    }
}
