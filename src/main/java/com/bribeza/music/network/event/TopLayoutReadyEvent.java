/*
 * Hands any single object to receivers through BusMessage's one-argument constructor.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class TopLayoutReadyEvent extends BusMessage {
	/**
	 * Any Object, including null, is handed to BusMessage unchanged.
	 */
	public TopLayoutReadyEvent(Object object) {
		super(object);
	}
}
