package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class StringEvent extends Message2 {
	/**
	 * The string goes to Message2, and this class holds no fields.
	 */
	public StringEvent(String str) {
        super(str);
	}
}
