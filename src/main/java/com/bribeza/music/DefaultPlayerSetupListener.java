/*
 * Setup button handler: it reports "dialog_def_setup", asks the view holder to show the
 * set-default view and then pushes the DefaultPlayerScreen singleton.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.controller.DefaultPlayerScreen;

final class DefaultPlayerSetupListener implements ButtonClickListener {

	final MainController controller;

	DefaultPlayerSetupListener(MainController mainController) {
		controller = mainController;
	}

	@Override
	public final void onClick(DialogHost host) {
		StatsReporter.reportSettingClick("dialog_def_setup");
		controller.getViewHolder().showSetDefault();
		// Once this screen is current, DefaultPlayerDismissListener no longer reports a cancel.
		controller.pushScreen(DefaultPlayerScreen.getInstance());
	}

}
