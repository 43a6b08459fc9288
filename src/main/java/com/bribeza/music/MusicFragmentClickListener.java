/*
 * Button handler that refreshes the manager's music fragment list; cancelling reaches the same
 * refresh through MusicFragmentCancelListener.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class MusicFragmentClickListener implements ButtonClickListener {

	final MainFragmentManager manager;

	MusicFragmentClickListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onClick(DialogHost host) {
		manager.musicFragment.refreshList();
	}

}
