/*
 * Cancel callback that reports "cancel" for lyrics, as the cancel button does, so both ways out
 * are counted the same.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.CancelCallback;

final class LyricsCancelDismissListener implements CancelCallback {

	final MainFragmentManager manager;

	LyricsCancelDismissListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onCancel() {
		StatsReporter.reportLyrics("cancel");
	}

}
