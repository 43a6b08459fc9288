/*
 * Of the three lyrics listeners, only this one posts an event, so the lyrics update check starts
 * only from the confirm button, never from cancelling.
 */
package com.bribeza.music;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.network.query.CheckLyricsUpdateEvent;

/**
 * Confirm button of the lyrics dialog. It reports "confirm", then posts a CheckLyricsUpdateEvent.
 */
final class LyricsConfirmClickListener implements ButtonClickListener {

	final MainFragmentManager manager;

	LyricsConfirmClickListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		StatsReporter.reportLyrics("confirm");
		EventBusHelper.postEvent(new CheckLyricsUpdateEvent());
	}

}
