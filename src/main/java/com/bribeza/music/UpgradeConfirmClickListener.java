/*
 * Of the three upgrade listeners, only this one posts an event, so the app update check starts
 * only from the confirm button, never from cancelling.
 */
package com.bribeza.music;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.network.event.CheckAppUpdateEvent;

/**
 * Confirm button of the upgrade dialog. It reports "confirm", then posts a CheckAppUpdateEvent.
 */
final class UpgradeConfirmClickListener implements ButtonClickListener {

	final MainFragmentManager manager;

	UpgradeConfirmClickListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		StatsReporter.reportUpgrade("confirm");
		EventBusHelper.postEvent(new CheckAppUpdateEvent());
	}

}
