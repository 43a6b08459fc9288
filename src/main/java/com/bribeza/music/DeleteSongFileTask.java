/*
 * Runnable that deletes the song file at the given path through MediaStoreQuery; any exception
 * ends the task without being logged or rethrown.
 */
package com.bribeza.music;

import com.bribeza.music.database.MediaStoreQuery;

final class DeleteSongFileTask implements Runnable {

	final MainController controller;
	final String path;

	DeleteSongFileTask(MainController visibility, String s) {
		controller = visibility;
		path = s;
	}

	@Override
	public final void run() {
		try {
			MediaStoreQuery.deleteSongFile(path);
		} catch (Exception e) {

		}
	}

}
