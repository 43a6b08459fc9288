/*
 * Packs a ListKind, an event code and a value into BusMessage, sending the kind as its ordinal
 * int.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.ListKind;

public final class CategorySelectedEvent extends BusMessage {
	public CategorySelectedEvent(ListKind mode, int event, Object value) {
		// event comes before the mode's ordinal here, the reverse of the parameter order.
		super(event, mode.ordinal(), value);
	}
}
