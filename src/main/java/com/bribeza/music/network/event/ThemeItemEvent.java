/*
 * Stores a position, a ThemeItem and its ThemeItemView in public fields, by reference;
 * BusMessage's no-argument constructor runs.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.view.theme.ThemeItem;
import com.bribeza.music.view.theme.ThemeItemView;

public final class ThemeItemEvent extends BusMessage {
	public ThemeItem theme;
	public ThemeItemView view;
	public int pos;

	public ThemeItemEvent(int pos, ThemeItem theme, ThemeItemView view) {
		this.pos = pos;
		this.theme = theme;
		this.view = view;
	}
}
