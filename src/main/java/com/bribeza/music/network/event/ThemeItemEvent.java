package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.view.theme.ThemeItem;
import com.bribeza.music.view.theme.ThemeItemView;

public final class ThemeItemEvent extends Message2 {
	public ThemeItem theme;
	public ThemeItemView view;
	public int pos;

	/**
	 * Holds a reference to the ThemeItemView itself, alongside its position and theme item.
	 */
	public ThemeItemEvent(int pos, ThemeItem theme, ThemeItemView view) {
		this.pos = pos;
		this.theme = theme;
		this.view = view;
	}
}
