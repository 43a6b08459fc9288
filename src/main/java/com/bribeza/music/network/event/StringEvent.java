package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class StringEvent extends BusMessage {
	/**
	 * The string goes to BusMessage, and this class holds no fields.
	 */
	public StringEvent(String str) {
        super(str);
	}
}
