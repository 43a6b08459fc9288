/*
 * Dialog button handler that calls MainController.startDownloads with true, the counterpart of
 * CollapseClickListener's false.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class ExpandClickListener implements ButtonClickListener {

	final MainController controller;

	ExpandClickListener(MainController data) {
		controller = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		MainController.startDownloads(controller, true);
	}

}
