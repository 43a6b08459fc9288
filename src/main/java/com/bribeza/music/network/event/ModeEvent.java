/*
 * Passes the mode int straight to BusMessage, with no range check.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class ModeEvent extends BusMessage {
	public ModeEvent(int mode) {
		super(mode);
	}
}
