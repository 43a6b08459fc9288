/*
 * Public position defaults to -1 until a caller sets it.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class SortEvent extends BusMessage {
	public int position = -1;
}
