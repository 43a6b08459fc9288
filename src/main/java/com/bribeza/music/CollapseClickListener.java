/*
 * Dialog button handler that calls MainController.startDownloads with false; ExpandClickListener
 * is the matching handler that passes true.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class CollapseClickListener implements ButtonClickListener {

	final MainController controller;

	CollapseClickListener(MainController data) {
		controller = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		MainController.startDownloads(controller, false);
	}

}
