package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class LevelEvent extends Message2 {
	/**
	 * The position goes to Message2 as an int with no range check.
	 */
	public LevelEvent(int position) {
		super(position);
	}
}
