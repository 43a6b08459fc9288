/*
 * Cancel callback for the create-playlist name dialog; it takes no action.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.CancelCallback;

final class PlaylistPickCancelListener implements CancelCallback {

	final PlaylistPickListener listener;

	PlaylistPickCancelListener(PlaylistPickListener data) {
		listener = data;
	}

	@Override
	public final void onCancel() {
	}

}
