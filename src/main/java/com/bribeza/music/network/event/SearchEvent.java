package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class SearchEvent extends Message2 {

    public String query;

    /**
     * The query is kept in a public field instead of being passed to Message2.
     */
    public SearchEvent(String query) {
        this.query = query;
	}
}
