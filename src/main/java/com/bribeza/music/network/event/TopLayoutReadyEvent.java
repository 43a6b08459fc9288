package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class TopLayoutReadyEvent extends Message2 {
	/**
	 * Any Object, including null, is handed to Message2 unchanged.
	 */
	public TopLayoutReadyEvent(Object object) {
		super(object);
	}
}
