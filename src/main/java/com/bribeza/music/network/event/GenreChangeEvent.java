/*
 * Sends only the ListKind's ordinal to BusMessage, so reordering ListKind constants changes the
 * value.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.ListKind;

public final class GenreChangeEvent extends BusMessage {
	public GenreChangeEvent(ListKind refType) {
		super(refType.ordinal());
	}
}
