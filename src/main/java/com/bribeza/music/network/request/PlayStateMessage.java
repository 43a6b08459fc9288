package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;

public final class PlayStateMessage extends Message2 {
	/**
	 * The player state goes to Message2 as what, with no range check.
	 */
	public PlayStateMessage(int state) {
		super(state);
	}
}
