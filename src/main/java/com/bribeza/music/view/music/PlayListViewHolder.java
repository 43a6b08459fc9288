/*
 * Plain holder for one playlist row's views; PlayListAdapter.getView fills it and keeps it in the
 * row's tag, so recycled rows skip the lookups.
 */
package com.bribeza.music.view.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribeza.framework.widget.PlayingIndicator;

final class PlayListViewHolder {
	final PlayListAdapter adapter;
	ViewGroup container;
	PlayingIndicator indicator;
	TextView indexView;
	TextView titleView;
	View downloadButton;

	PlayListViewHolder(PlayListAdapter host) {
		super();
		adapter = host;
	}
}
