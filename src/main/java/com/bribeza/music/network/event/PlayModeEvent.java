/*
 * Sends a SearchType ordinal and a query to BusMessage; the one-argument constructor defaults the
 * type to SONG_EXACT.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.SearchType;

public final class PlayModeEvent extends BusMessage {
    public PlayModeEvent(String query) {
        this(SearchType.SONG_EXACT, query);
    }

    public PlayModeEvent(SearchType type, String event) {
        super(type.ordinal(), event);
	}
}
