/*
 * Cancel button of the upgrade dialog: it reports "cancel" and nothing else, the same report that
 * UpgradeCancelDismissListener sends on cancel.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class UpgradeCancelClickListener implements ButtonClickListener {

	final MainFragmentManager manager;

	UpgradeCancelClickListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		StatsReporter.reportUpgrade("cancel");
	}

}
