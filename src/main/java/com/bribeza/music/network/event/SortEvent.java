package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class SortEvent extends Message2 {
	/**
	 * position is -1 until set, rather than Java's default of 0.
	 */
	public int position = -1;
}
