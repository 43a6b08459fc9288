package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class ModeEvent extends Message2 {
	/**
	 * The mode int is passed on unchecked. No range is enforced here.
	 */
	public ModeEvent(int mode) {
		super(mode);
	}
}
