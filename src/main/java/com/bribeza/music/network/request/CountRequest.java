package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;

public final class CountRequest extends Message2 {
	/**
	 * The count goes to Message2 as a plain int, with no range check.
	 */
	public CountRequest(int count) {
		super(count);
	}
}
