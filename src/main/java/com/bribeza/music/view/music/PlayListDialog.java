/*
 * Bottom-anchored dialog, full width and two thirds of the screen high, that lists either the
 * local or the online songs passed to setData. The playing song is marked and scrolled into view.
 * setData must be called before showing the dialog or before the host's playlist callback fires,
 * since it creates the adapter and sets source, which isLocal and the callback use. Tapping a row
 * only reports stats and posts a ColorEvent with the row position and source; a cancel button
 * dismisses the dialog.
 */
package com.bribeza.music.view.music;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.mine.PlayListCallback;

import java.util.ArrayList;

public final class PlayListDialog extends Dialog implements AdapterView.OnItemClickListener {
	MusicItem playingItem;
	private ArrayList<MusicItem> songs,onlineList;
	private View contentView;
	private ListView listView;
	PlayListAdapter adapter;
	ArrayList<MusicItem> displayList;
	private String source;
	MainController host;
	public PlayListDialog(final MainController host) {
		super(AppContext.context, R.style.SlidingDialog);
		this.host = host;
		contentView = LayoutInflater.from(AppContext.context).inflate(
				R.layout.play_list_layout, null);
		setContentView(contentView);
		Window win = getWindow();

		win.setGravity(Gravity.BOTTOM);

		// -1 is MATCH_PARENT for the width; the height is an integer two thirds of the screen.
		win.setLayout(-1, ScreenUtil.getScreenHeight() * 2 / 3);
        //注册播放列表变化回调
		host.addPlayListCallback(new PlayListCallback() {
			@Override
			public void refreshAdapter() {
				playingItem = host.getCurrentSong();
				adapter.notifyDataSetChanged();
			}
        });
	}
	
	public void setData(ArrayList<MusicItem> localSongs, ArrayList<MusicItem> webSongs, MusicItem itemPlaying, String source) {
		songs = localSongs;
		onlineList=webSongs;
		playingItem = itemPlaying;
		this.source=source;
		// Any source other than "local" shows the online list.
		if (isLocal()) {
			displayList = songs;
		}else {
			displayList = onlineList;
		}
		// Each call creates a new adapter and sets new listeners, replacing the previous ones.
		adapter = new PlayListAdapter(this);
		listView = (ListView) contentView.findViewById(R.id.player_detail_like_list);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		contentView.findViewById(R.id.btn_playlist_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayListDialog.this.dismiss();
			}
		});
		scrollToItem(listView, displayList, playingItem);
	}

	/**
	 * Selects the first row equal to target; nothing happens if either argument is null or no row
	 * matches.
	 */
	private static void scrollToItem(ListView listView, ArrayList<MusicItem> items, MusicItem target) {
		if (items == null || target == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			MusicItem item = items.get(i);
			if (item.equals(target)) {
				listView.setSelection(i);
				break;
			}
		}
	}
	
	boolean isLocal() {
		return source.equals("local");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StatsReporter.reportPlayerEvent("plist_item");
		// The position indexes displayList, and source tells subscribers which list it came from.
		EventBusHelper.postEvent(new ColorEvent(position,source));
		
	}
}
