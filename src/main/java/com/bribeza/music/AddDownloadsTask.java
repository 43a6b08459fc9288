/*
 * Hands every song in a stored batch to the download manager, in list order, through the
 * controller's models.
 */
package com.bribeza.music;

import com.bribeza.music.model.playlist.MusicItem;

import java.util.List;

/**
 * Adds a confirmed batch of songs to the download queue, off the main thread.
 */
final class AddDownloadsTask implements Runnable {

	final MainController controller;
	final List songs;

	/**
	 * The list is kept by reference, so changes made to it before run() are seen.
	 */
	AddDownloadsTask(MainController controller, List songs) {
		this.controller = controller;
		this.songs = songs;
	}

	@Override
	public final void run() {
		for (MusicItem song : (List<MusicItem>) songs) {
			controller.models.getDownloadManager().addDownload(song);
		}
	}

}
