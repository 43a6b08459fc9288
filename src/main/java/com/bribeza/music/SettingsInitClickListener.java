/*
 * Button handler whose only action is the static SettingsModel.init(), called on each click.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.model.SettingsModel;

final class SettingsInitClickListener implements ButtonClickListener {

	final MainFragmentManager manager;

	SettingsInitClickListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onClick(DialogHost dialoghost) {
		SettingsModel.init();
	}

}
