/*
 * Plays the song behind a Uri at once. The Uri becomes a file path, which is matched against the
 * local model's loaded songs or, before they have loaded, looked up through MusicDao. When nothing
 * matches, a bare MusicItem is built from the path. The one-item result then goes to the music
 * model and to playback, both reached through controller.logStack().
 */
package com.bribeza.music;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.service.local.TaskLauncher;

import java.util.ArrayList;
import java.util.Iterator;

final class AddUriSongTask implements Runnable {

	final MainController controller;
	final Uri uri;

	AddUriSongTask(MainController data, Uri uri) {
		this.controller = data;
		this.uri = uri;
	}

	/**
	 * A content:// Uri names no file, so its path is the data column the resolver gives for it,
	 * when there is one.
	 */
	private static String getFilePath(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = AppContext.context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the "_data" column is requested, so column 0 is that path.
				return cursor.getString(0);
			}
		} catch (Exception e) {
			ExceptionUtils.logException(e);
		} finally {
			// The finally block runs on every exit, the early return above included, so the cursor
			// is closed either way.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the query throws, gives no cursor or gives an empty one; the Uri's own path
		// is then used.
		return uri.getPath();
	}

	@Override
	public final void run() {
		MusicItem song = null;
		LocalModel loader = controller.logStack()
				.getLocalModel();
		String path = getFilePath(uri);
		// A null or empty path skips both lookups and falls through to the new-item branch with
		// that same path.
		if (TextUtils.isEmpty(path)) {
			song = null;
		} else if (loader.loaded) {
			Iterator iterator = loader.songs.iterator();
			// Walks the in-memory list, skipping null entries, until an item's file path equals
			// path; running off the end leaves song null.
			do {
				if (!iterator.hasNext()) {
					song = null;
					break;
				}
				song = (MusicItem) iterator.next();
			} while (song == null || !path.equals(song.getFilepath()));
		} else {
			song = MusicDao.findSongByPath(path);
		}

		if (song == null) {
			TaskLauncher.startTaskTypeTwo(path);
			song = new MusicItem();
			song.setFilepath(path);
			song.setTitle(uri.getLastPathSegment());
		}

		ArrayList<MusicItem> songs = new ArrayList<MusicItem>();
		songs.add(song);
		this.controller.logStack()
				.getMusicModel().addSongs(songs, "local");
		// The same one-item list is added to the "local" list and then played from its first
		// song.
		controller.logStack().getMusicModel()
				.getPlayback().play(0, songs);
	}

}
