/*
 * Once albums have loaded, unhooks controller.albumsListener from the local model and schedules
 * MainController.reportAlbumCoverRate through TaskScheduler, with 0 as its first argument.
 */
package com.bribeza.music;

import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.Loadable;

final class AlbumsLoadedCallback implements Loadable {

	final MainController controller;

	AlbumsLoadedCallback(MainController data) {
		controller = data;
	}

	@Override
	public final void load() {
		controller.logStack().getLocalModel()
				.removeAlbumsListener(controller.albumsListener);

		TaskScheduler.schedule(0, new Runnable() {
					@Override
					public final void run() {
						MainController.reportAlbumCoverRate(controller);
					}
				});
	}

}
