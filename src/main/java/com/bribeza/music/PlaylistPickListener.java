/*
 * Handles a tap in the playlist pick dialog. The "create_playlist" row opens a second dialog that
 * asks for a name: OK goes to InsidePlaylistPickListener, the negative button to
 * SettingsPopupClickListener, and a cancel to PlaylistPickCancelListener. Any other row adds the
 * held songs to that playlist through the controller and closes the pick dialog.
 */
package com.bribeza.music;

import android.widget.AdapterView;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.BaseDialog;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.framework.widget.dialog.ItemClickCallback;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.PlaylistItem;

import java.util.List;

final class PlaylistPickListener implements ItemClickCallback {

	final MainController controller;
	/**
	 * The songs to add to the chosen playlist; InsidePlaylistPickListener reads them for a newly
	 * created one.
	 */
	final List songs;

	PlaylistPickListener(MainController data, List list) {
		controller = data;
		songs = list;
	}

	@Override
	public final void onItemClick(final DialogHost dialog, AdapterView adapterview,
			int i) {
		PlaylistItem pi = (PlaylistItem) adapterview.getItemAtPosition(i);
		if (pi.id.equals("create_playlist")) {
			StatsReporter.reportMineClick("pl_add_dialog");
			DialogBuilder alertdialogbuilder = new AlertDialogBuilder(
					controller.getActivity());
			alertdialogbuilder.setTitle(R.string.create_playlist);
			alertdialogbuilder.showPlaylistInput();
			// Keeps the name dialog open after a button press, so an empty name can be typed
			// again; the button listeners dismiss it themselves.
			alertdialogbuilder.autoDismiss = false;
			InsidePlaylistPickListener listener1 = new InsidePlaylistPickListener(
					this, dialog);
			alertdialogbuilder.setPositiveButton(android.R.string.ok, listener1);
			SettingsPopupClickListener listener2 = new SettingsPopupClickListener(
					this);
			alertdialogbuilder.setNegativeButton(android.R.string.cancel, listener2);
			PlaylistPickCancelListener listener3 = new PlaylistPickCancelListener(
					this);
			alertdialogbuilder.cancelListener = listener3;
			BaseDialog basedialog1 = alertdialogbuilder.createDialog();
			basedialog1.dialog.show();
			basedialog1.dialog.getWindow().setSoftInputMode(5);
		} else {
			controller.addToPlaylist(songs, pi.id);
			dialog.dismiss();
		}
	}

}
