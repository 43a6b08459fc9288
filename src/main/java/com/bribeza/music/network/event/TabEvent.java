package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class TabEvent extends BusMessage {
	/**
	 * The tab value goes to BusMessage as an int with no range check.
	 */
	public TabEvent(int i) {
		super(i);
	}
}
