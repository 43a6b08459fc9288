package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class SearchEvent extends BusMessage {

    public String query;

    /**
     * The query is kept in a public field instead of being passed to BusMessage.
     */
    public SearchEvent(String query) {
        this.query = query;
	}
}
