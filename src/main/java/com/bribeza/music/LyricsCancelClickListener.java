/*
 * Cancel button of the lyrics dialog: it reports "cancel" and nothing else, the same report that
 * LyricsCancelDismissListener sends on cancel.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class LyricsCancelClickListener implements ButtonClickListener {

	final MainFragmentManager manager;

	LyricsCancelClickListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		StatsReporter.reportLyrics("cancel");
	}

}
