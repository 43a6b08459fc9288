/*
 * Sends a list position to receivers as the single int argument of BusMessage.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class ThemeListRequestEvent extends BusMessage {
	/**
	 * The position goes to BusMessage as an int with no range check.
	 */
	public ThemeListRequestEvent(int position) {
		super(position);
	}
}
