/*
 * Cancel callback that refreshes the manager's music fragment list, as MusicFragmentClickListener
 * does on a click.
 */
package com.bribeza.music;

import com.bribeza.framework.widget.dialog.CancelCallback;

final class MusicFragmentCancelListener implements CancelCallback {

	final MainFragmentManager manager;

	MusicFragmentCancelListener(MainFragmentManager data) {
		manager = data;
	}

	@Override
	public final void onCancel() {
		manager.musicFragment.refreshList();
	}

}
