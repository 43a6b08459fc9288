package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class LayoutEvent extends Message2 {
	public int columns;

	/**
	 * columns is stored without any check for zero or negative values.
	 */
	public LayoutEvent(int columns) {
		this.columns = columns;
	}
}
