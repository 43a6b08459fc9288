/*
 * When songs have loaded, unhooks controller.songsListener, posts a ReportEvent at once and
 * schedules MainController.reportLocalSongCount through TaskScheduler with 0 as its first
 * argument.
 */
package com.bribeza.music;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.network.event.ReportEvent;
import com.bribeza.music.model.Loadable;

final class SongsLoadedCallback implements Loadable {

	final MainController controller;

	SongsLoadedCallback(MainController visibility) {
		controller = visibility;
	}

	@Override
	public final void load() {
		controller.logStack().getLocalModel()
				.removeSongsListener(controller.songsListener);

		EventBusHelper.postEvent(new ReportEvent());

		TaskScheduler.schedule(0,
				new Runnable() {
					@Override
					public final void run() {
						MainController.reportLocalSongCount(controller);
					}
				});
	}

}
