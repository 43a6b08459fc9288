/*
 * Keeps the column count in a public field; BusMessage receives nothing.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class LayoutEvent extends BusMessage {
	public int columns;

	public LayoutEvent(int columns) {
		this.columns = columns;
	}
}
