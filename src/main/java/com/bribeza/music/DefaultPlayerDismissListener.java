/*
 * On dismiss, reports "dialog_def_cancel" unless the controller's current screen is the
 * DefaultPlayerScreen singleton, the screen that DefaultPlayerSetupListener pushes.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.DismissCallback;
import com.bribeza.music.controller.DefaultPlayerScreen;

final class DefaultPlayerDismissListener implements DismissCallback {

	final MainController controller;

	DefaultPlayerDismissListener(MainController mainController) {
		controller = mainController;
	}

	@Override
	public final void onDismiss() {

		if (controller.getCurrentScreen() != DefaultPlayerScreen
				.getInstance()) {
			StatsReporter.reportSettingClick("dialog_def_cancel");
		}
	}

}
