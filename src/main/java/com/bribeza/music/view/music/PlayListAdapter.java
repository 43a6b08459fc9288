/*
 * Supplies the rows of PlayListDialog's list from the dialog's displayList, and reads its source,
 * playing item and host each time a row is bound. Rows are reused through a PlayListViewHolder
 * stored in the view tag. The playing item shows an indicator instead of its number and a
 * highlight colour. Online lists show a download button that local lists hide.
 */
package com.bribeza.music.view.music;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribeza.framework.widget.PlayingIndicator;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.service.playback.PlaybackClient;

final class PlayListAdapter extends BaseAdapter {
	
	final PlayListDialog dialog;
	
	PlayListAdapter(PlayListDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the ListView shows no rows before setData.
		return dialog.displayList == null ? 0 : dialog.displayList.size();
	}

	@Override
	public final Object getItem(int position) {
		return dialog.displayList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PlayListViewHolder holder;
		if (convertView != null) {
			// Recycled rows carry the holder placed in their tag at the end of this method.
			holder = (PlayListViewHolder) convertView.getTag();
		} else {
			holder = new PlayListViewHolder(this);
			LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
			convertView = inflater.inflate(R.layout.play_list_item, null);
			holder.container = (ViewGroup) convertView.findViewById(R.id.play_list_container);
			holder.indicator = (PlayingIndicator) convertView.findViewById(R.id.playlist_playing_indicator);
			holder.indexView = (TextView) convertView.findViewById(R.id.playlist_index);
			holder.titleView = (TextView) convertView.findViewById(R.id.playlist_title);
			holder.downloadButton = convertView.findViewById(R.id.playlist_btn_download);
		}
		
		MusicItem item = (MusicItem) getItem(position);
		// Numbers are 1-based and padded to two digits: position 0 gives "01", 9 gives "10", and
		// 99 gives "100".
		String s = String.valueOf(position + 1);
		if (s.length() == 1) {
			s = "0" + s;
		}
		holder.indexView.setText(s);
		holder.titleView.setText(item.getTitle());
		if (dialog.isLocal()) {
			holder.downloadButton.setVisibility(View.GONE);
		}else {
			holder.downloadButton.setVisibility(View.VISIBLE);
			// A focusable child inside a list row keeps the row from receiving item clicks, so the
			// button is made non-focusable.
			holder.downloadButton.setFocusable(false);
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			});
		}
		Resources res = dialog.getContext().getResources();
		PlaybackClient musicPlayer = dialog.host.logStack().getMusicModel().getPlayback();
		// Matching uses MusicItem.equals against the dialog's playingItem; a null playingItem
		// matches no row.
		if (item.equals(dialog.playingItem)) {
			holder.indicator.setVisibility(View.VISIBLE);
			holder.indexView.setVisibility(View.GONE);
			// The indicator state follows whether playback is running, read from the host's
			// playback client on every bind.
			if (musicPlayer.isPlaying()) {
				holder.indicator.setState(1);
			}else {
				holder.indicator.setState(2);
			}
			holder.titleView.setTextColor(res.getColor(R.color.internal_fg));
		}else {
			holder.indicator.setVisibility(View.GONE);
			holder.indexView.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(res.getColor(R.color.equalizer_item_title_color));
		}
		convertView.setTag(holder);
		return convertView;
	}
}
