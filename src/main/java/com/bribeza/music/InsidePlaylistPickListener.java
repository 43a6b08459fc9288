/*
 * OK handler of the create-playlist name dialog. It reads the typed name and rejects an empty one.
 * Otherwise it inserts a new PlaylistItem, adds the owning PlaylistPickListener's songs to it and
 * closes both the name dialog and the pick dialog.
 */
package com.bribeza.music;

import android.widget.EditText;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.PlaylistItem;
import com.bribeza.music.popup.YoloToast;

final class InsidePlaylistPickListener implements ButtonClickListener {

	final PlaylistPickListener listener;
	final DialogHost pickDialog;

	InsidePlaylistPickListener(PlaylistPickListener data, DialogHost host) {
		listener = data;
		pickDialog = host;
	}

	@Override
	public final void onClick(DialogHost host) {
		String name = ((EditText) host.findViewById(R.id.shalog_edittext))
				.getText().toString();
		// An empty name leaves both dialogs open, because PlaylistPickListener turns off
		// auto-dismiss on this dialog.
		if (StringUtils.isEmpty(name)) {
			StatsReporter.reportMineClick("rename_fail");
			YoloToast.makeText(listener.controller.getActivity(),
					"Invalid rename!", 0).toast.show();
		} else {
			PlaylistItem playlist = new PlaylistItem();
			playlist.title = name;
			if (listener.controller.logStack().playlistStore
					.insertPlaylist(playlist) == -1L) {
				ToastUtil.showToast("Create playlist fail!", 0);
			} else {
				// The toast shows the count that addSongsToPlaylist returns for playlist.id.
				ToastUtil.showToast("\u6dfb\u52a0 "
						+ listener.controller.logStack().playlistStore
								.addSongsToPlaylist(playlist.id, listener.songs)
						+ " songs to playlist " + name + "!", 0);
			}
			// Both dialogs close whether the insert failed or succeeded.
			pickDialog.dismiss();
			host.dismiss();
		}
	}

}
