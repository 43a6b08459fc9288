/*
 * Removes each given song in turn. A download task whose URL key matches the song's music id is
 * deleted first, then the song is removed through the download manager. The album's high-quality
 * cover URL, when it is set, is passed to fetchImage.
 */
package com.bribeza.music;

import com.bribeza.base.util.StringUtils;
import com.bribeza.download.DownloadTask;
import com.bribeza.music.image.loader.ImageLoader;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.List;

final class RemoveSongsTask implements Runnable {

	final MainController controller;
	final List songs;

	RemoveSongsTask(MainController data, List list) {
		controller = data;
		songs = list;
	}

	@Override
	public final void run() {
		// Unchecked cast: an element that is not a MusicItem throws ClassCastException here, and
		// the songs after it are left untouched.
		for (MusicItem musicItem : (List<MusicItem>) songs) {
			DownloadTask task = controller.logStack()
					.getDownloadManager()
					.findTaskByUrl(musicItem.getMusicId());
			if (task != null) {
				controller.logStack().getDownloadManager()
						.deleteTask(task.getSeq(), true);
			}

			controller.logStack().getDownloadManager().deleteSong(musicItem);

			if (musicItem.getAlbumItem() != null
					&& StringUtils.isNotEmpty(musicItem.getAlbumItem().coverHqUrl)) {
				ImageLoader.getInstance().fetchImage(
						musicItem.getAlbumItem().coverHqUrl);
			}
		}
	}

}
