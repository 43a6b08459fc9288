/*
 * Negative button of the create-playlist name dialog: it dismisses that dialog only, which is
 * needed because PlaylistPickListener turns off its auto-dismiss.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class SettingsPopupClickListener implements ButtonClickListener {

	final PlaylistPickListener listener;

	SettingsPopupClickListener(PlaylistPickListener data) {
		listener = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		host.dismiss();
	}

}
