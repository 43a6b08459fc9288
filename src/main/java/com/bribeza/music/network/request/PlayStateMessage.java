/*
 * Sends an integer player state to receivers as BusMessage's single int argument.
 */
package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;

public final class PlayStateMessage extends BusMessage {
	/**
	 * The player state goes to BusMessage as what, with no range check.
	 */
	public PlayStateMessage(int state) {
		super(state);
	}
}
