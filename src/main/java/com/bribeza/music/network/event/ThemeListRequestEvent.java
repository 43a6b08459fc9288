package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class ThemeListRequestEvent extends Message2 {
	/**
	 * The position goes to Message2 as an int with no range check.
	 */
	public ThemeListRequestEvent(int position) {
		super(position);
	}
}
