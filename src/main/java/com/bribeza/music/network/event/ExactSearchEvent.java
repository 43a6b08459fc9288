/*
 * The public constructor fixes the type to SONG_EXACT; the private one sends its ordinal and the
 * query to BusMessage.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.SearchType;

public final class ExactSearchEvent extends BusMessage {
	public ExactSearchEvent(String query) {
		this(SearchType.SONG_EXACT, query);
	}

	private ExactSearchEvent(SearchType type, String event) {
		super(type.ordinal(), event);
	}
}
