/*
 * Songs-loaded callback that unregisters itself on its first call and then passes the local
 * model's song list to the music model through setLocalSongs, so it acts once per registration.
 */
package com.bribeza.music;

import com.bribeza.music.model.Loadable;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;

final class OneShotSongsLoader implements Loadable {

	final MainController controller;

	OneShotSongsLoader(MainController data) {
		controller = data;
	}

	@Override
	public final void load() {
		controller.logStack().getLocalModel()
				.removeSongsListener(this);
		ArrayList<MusicItem> songs = controller
				.logStack().getLocalModel().songs;

		controller.logStack().getMusicModel()
				.setLocalSongs(songs);
	}

}
