/*
 * Cancel callback that reports "cancel" for the upgrade dialog, as its cancel button does, so both
 * ways out are counted the same.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.CancelCallback;

final class UpgradeCancelDismissListener implements CancelCallback {

	final MainFragmentManager manager;

	UpgradeCancelDismissListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onCancel() {
		StatsReporter.reportUpgrade("cancel");
	}

}
