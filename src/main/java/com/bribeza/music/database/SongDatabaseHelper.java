/*
 * Keeps the app's single SQLite database at schema version 12 by running one cumulative migration
 * routine both when the database is first created and when it is upgraded. A process-wide helper
 * is built lazily from the shared application context, and the framework's open callbacks route
 * into upgradeSchema. That routine applies each step whose threshold lies above the stored
 * version. It then drops and recreates every view so they pick up columns added by the table
 * steps. Triggers keep playlist mappings and playlist art in step with the songs, playlist and
 * albums tables, while downgrades leave the schema untouched.
 */
package com.bribeza.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribeza.base.util.AppContext;

public final class SongDatabaseHelper extends SQLiteOpenHelper {
	private static SongDatabaseHelper instance;

	/**
	 * Synchronized so that concurrent first callers share one helper; the first call captures
	 * whatever AppContext.context holds at that moment.
	 */
	public static synchronized SongDatabaseHelper getInstance() {
		if (instance == null) {
			instance = new SongDatabaseHelper(
					AppContext.context);
		}
		return instance;
	}


	Context context;
	
	/**
	 * The version 12 given to super must match the last migration step and the target onCreate
	 * passes; raising one without the others would skip or repeat steps.
	 */
	private SongDatabaseHelper(Context context) {
		super(context, "yolomusic.db", null,
				12);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Starting from 0 makes a fresh database pass every test below (0 <= 1, 0 <= 2, 0 < 3 … 0
		// < 12), so creation and upgrade share one path.
		upgradeSchema(db, 0, 12);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		upgradeSchema(db, oldVersion, newVersion);
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private static void upgradeSchema(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Guard so the steps only run for equal or rising versions.
		if (oldVersion <= newVersion) {
			// The first two steps use <= while later ones use <; upgrading from 2 reruns both
			// CREATE statements, which IF NOT EXISTS turns into no-ops.
			if (oldVersion <= 1) {
				db.execSQL("CREATE TABLE IF NOT EXISTS songs(_id INTEGER PRIMARY KEY,data TEXT UNIQUE NOT NULL,display_name TEXT,parent TEXT,parent_name TEXT,mime_type TEXT,last_modified_time INTEGER,title TEXT,artist_id INTEGER,album_id INTEGER);");
				db.execSQL("CREATE TABLE IF NOT EXISTS artists(artist_id INTEGER PRIMARY KEY,artist_name TEXT NOT NULL);");
				db.execSQL("CREATE TABLE IF NOT EXISTS albums(album_id INTEGER PRIMARY KEY,album_name TEXT NOT NULL,album_cover TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS parents(path TEXT NOT NULL,scanned_time INTEGER);");
			}
			if (oldVersion <= 2) {
				db.execSQL("CREATE TABLE IF NOT EXISTS favorite(fav_id INTEGER PRIMARY KEY,song_path TEXT NOT NULL);");
			}
			
			// ADD COLUMN fails if the column already exists; catching and logging lets later steps
			// still run, e.g. an upgrade from 2 continues to the version 4 and later columns.
			if (oldVersion < 3) {
				try {
					db.execSQL("ALTER TABLE songs ADD COLUMN is_new INTEGER DEFAULT 0");
				} catch (SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			if (oldVersion < 4) {
				try {
					db.execSQL("ALTER TABLE songs ADD COLUMN last_played_time INTEGER");
				} catch (SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			if (oldVersion < 5) {
				try {
					db.execSQL("ALTER TABLE songs ADD COLUMN download_music_id TEXT");
				} catch (SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			if(oldVersion < 6) {
				try {
					db.execSQL("ALTER TABLE songs ADD COLUMN lyric TEXT");
				} catch(SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			// All three ALTERs share one try, so if the first throws, the remaining two are
			// skipped for this pass.
			if(oldVersion < 7) {
				try {
					db.execSQL("ALTER TABLE albums ADD COLUMN album_web_id TEXT");
					db.execSQL("ALTER TABLE albums ADD COLUMN album_cover_hq_url TEXT");
					db.execSQL("ALTER TABLE albums ADD COLUMN album_cover_hq_path TEXT");
				} catch(SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			if(oldVersion < 8) {
				try {
					db.execSQL("ALTER TABLE albums ADD COLUMN album_cover_id3 TEXT");
				} catch(SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			if(oldVersion < 9) {
				try {
					db.execSQL("ALTER TABLE songs ADD COLUMN update_song_times LONG DEFAULT 0");
					db.execSQL("ALTER TABLE albums ADD COLUMN update_album_times LONG DEFAULT 0");
				
				} catch(SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}
			// Unlike the column steps, these statements are not wrapped, so a failure here
			// propagates out of onCreate or onUpgrade.
			if(oldVersion < 10) {
				db.execSQL("CREATE TABLE IF NOT EXISTS playlist(playlist_id INTEGER PRIMARY KEY,playlist_title TEXT,playlist_art TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS playlist_song_mapping(playlist_song_mapping_id INTEGER PRIMARY KEY,playlist_id INTEGER,song_path TEXT);");
			}
			if(oldVersion <11) {
				db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_remove_mapping AFTER DELETE ON songs " +
						"BEGIN " +
						"DELETE FROM playlist_song_mapping WHERE song_path=OLD.data; " +
						"END;");
				db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_remove_playlist AFTER DELETE ON playlist " +
						"BEGIN " +
						"DELETE FROM playlist_song_mapping WHERE playlist_id=OLD.playlist_id; " +
						"END;");
				// When an album row is updated, every playlist whose art equals the old cover path
				// switches to the new one.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_update_playlist_art AFTER UPDATE ON albums " +
						"BEGIN " +
						"UPDATE playlist SET playlist_art=NEW.album_cover WHERE playlist_art=OLD.album_cover; " +
						"END;");
				// Art is set from the inserted song's album cover only when a non-null, non-empty
				// cover exists, so adding a coverless song keeps the current art; the trigger
				// reads songs_info, which the view steps below create.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_init_playlist_art AFTER INSERT ON playlist_song_mapping " +
						"BEGIN " +
						"UPDATE playlist SET playlist_art =( " +
						"SELECT album_cover FROM songs_info WHERE data = NEW.song_path LIMIT 1)" +
						" WHERE playlist_id = NEW.playlist_id " +
						"AND EXISTS (SELECT _id FROM songs_info WHERE data = NEW.song_path AND album_cover IS NOT NULL AND album_cover <> \"\" LIMIT 1); " +
						"END;" );
				// After a mapping row is removed, the art is recomputed from the playlist's
				// remaining rows; if none has a cover, the subquery yields NULL and the art is
				// cleared.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_remove_playlist_art AFTER DELETE ON playlist_song_mapping " +
						"BEGIN " +
						"UPDATE playlist " +
						"SET playlist_art = (SELECT album_cover FROM playlist_musiclist_view WHERE playlist_id = OLD.playlist_id AND album_cover IS NOT NULL AND album_cover <> \"\") " +
						"WHERE playlist_id = OLD.playlist_id ;" +
						"end"
						);
			}


			if (oldVersion < 12) {
				try {
					db.execSQL("ALTER TABLE songs ADD COLUMN correct_time INTEGER DEFAULT 0");
				} catch (SQLiteException e) {
					Log.e("DBOpenHelper", "Error " + "upgrading" + " database from " + oldVersion + " to " + newVersion, e);
				}
			}

			// Views are dropped and recreated on every pass because SELECT * fixes its column list
			// at creation; without the drop, IF NOT EXISTS would keep an old definition lacking
			// newly added columns.
			db.execSQL("DROP VIEW IF EXISTS songs_info");
			db.execSQL("CREATE VIEW IF NOT EXISTS songs_info as "
					+ "SELECT * FROM songs"
					+ " LEFT OUTER JOIN artists ON songs.artist_id=artists.artist_id"
					+ " LEFT OUTER JOIN albums ON songs.album_id=albums.album_id;");

			db.execSQL("DROP VIEW IF EXISTS albums_info");
			// Counts songs per album; songs with a NULL album_id fall into one group.
			db.execSQL("CREATE VIEW IF NOT EXISTS albums_info as "
					+ "SELECT songs_info.album_id AS album_id, album_name, album_cover, album_web_id, album_cover_hq_path, album_cover_hq_url, album_cover_id3, update_album_times, count(*) AS numsongs"
					+ " FROM songs_info GROUP BY songs_info.album_id;");

			db.execSQL("DROP VIEW IF EXISTS artists_info");
			db.execSQL("CREATE VIEW IF NOT EXISTS artists_info as "
					+ "SELECT songs_info.artist_id AS artist_id, artist_id, artist_name, count(*) AS numsongs"
					+ " FROM songs_info GROUP BY songs_info.artist_id;");

			db.execSQL("DROP VIEW IF EXISTS folders_info");
			db.execSQL("CREATE VIEW IF NOT EXISTS folders_info as "
					+ "SELECT songs_info.parent AS parent, parent_name, count(*) AS numsongs"
					+ " FROM songs_info GROUP BY songs_info.parent;");

			db.execSQL("DROP VIEW IF EXISTS favorite_songs");
			// The inner join keeps only songs that have a favorite row matched by path.
			db.execSQL("CREATE VIEW IF NOT EXISTS favorite_songs as "
					+ "SELECT * FROM songs as s "
					+ " INNER JOIN favorite as f "
					+ " ON f.song_path=s.data LEFT OUTER JOIN artists as a ON s.artist_id=a.artist_id LEFT OUTER JOIN albums as b ON s.album_id=b.album_id;");

			db.execSQL("DROP VIEW IF EXISTS playlist_musiclist_view");
			db.execSQL("CREATE VIEW IF NOT EXISTS playlist_musiclist_view as " +
					"SELECT * FROM playlist_song_mapping " +
					"LEFT OUTER JOIN playlist " +
					"ON playlist_song_mapping.playlist_id=playlist.playlist_id " +
					"LEFT OUTER JOIN songs_info " +
					"ON songs_info.data=playlist_song_mapping.song_path;");

			db.execSQL("DROP VIEW IF EXISTS playlist_list_view");
			// The LEFT JOIN keeps playlists with no songs, and count over song_path ignores the
			// NULLs, so such playlists report songs_count 0.
			db.execSQL("CREATE VIEW IF NOT EXISTS playlist_list_view as " +
					"SELECT playlist.playlist_id AS playlist_id, playlist.playlist_title AS playlist_title, playlist.playlist_art AS playlist_art, playlist_song_mapping.song_path, count(playlist_song_mapping.song_path) AS songs_count " +
					"FROM playlist LEFT JOIN playlist_song_mapping ON playlist_song_mapping.playlist_id = playlist.playlist_id GROUP BY playlist.playlist_id;");
		}		
	}

}
