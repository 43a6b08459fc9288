/*
 * Keeps the single active MediaSource and swaps it: both public loaders go through setSolution,
 * which unregisters the old source's observer, registers the new one's, then sends a local
 * ACTION_DB_SOLUTION_CHANGED broadcast.
 */
package com.bribeza.music.model.library.store;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;

public final class MediaSourceManager {

	private static MediaSourceManager instance = new MediaSourceManager();

	/**
	 * Null until a loader runs, so getSolution returns null before that.
	 */
	MediaSource solution;

	private MediaSourceManager() {
	}

	public static MediaSourceManager getInstance() {
		return instance;
	}

	public final MediaSource getSolution() {
		return solution;
	}
	
	public final void loadSolution() {
		// A media_store_state of 1 picks LocalMusicDataSource; 0, which is the default for a
		// missing key, or any other value picks MediaStoreSource.
		setSolution(AppContext.context.getSharedPreferences("media_store_importer", Context.MODE_PRIVATE).getInt("media_store_state", 0) == 1
				? new LocalMusicDataSource() : new MediaStoreSource());
	}

	public final void useDefaultSolution() {
		setSolution(new LocalMusicDataSource());
	}
	
	private void setSolution(MediaSource mediaSource) {
		if (solution != null) {
			solution.unregisterObserver();
		}
		solution = mediaSource;
		solution.registerObserver();
		
		LocalBroadcastManager.getInstance(AppContext.appContext)
				.sendBroadcast(new Intent("ACTION_DB_SOLUTION_CHANGED"));
	}
}
