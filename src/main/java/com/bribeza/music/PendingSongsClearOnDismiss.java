/*
 * Dismiss callback that empties controller.pendingSongs each time its dialog closes.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.DismissCallback;

final class PendingSongsClearOnDismiss implements DismissCallback {

	final MainController controller;

	PendingSongsClearOnDismiss(MainController data) {
		controller = data;
	}

	@Override
	public final void onDismiss() {
		controller.pendingSongs.clear();
	}

}
