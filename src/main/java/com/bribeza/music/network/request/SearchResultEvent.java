/*
 * Delivers a search outcome: a result bean of any StructBean subtype, the SearchType it answers
 * and the keyword used. Receivers can match each result to the query that produced it.
 */
package com.bribeza.music.network.request;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.framework.BusMessage;
import com.bribeza.music.SearchType;

public final class SearchResultEvent extends BusMessage {
    public StructBean result;
    public SearchType searchType;
    public String keyword;

    /**
     * All three arguments stay in public fields and are not passed to BusMessage. Nulls are
     * accepted.
     */
    public SearchResultEvent(StructBean result, SearchType searchType, String keyword) {
        this.result = result;
        this.searchType = searchType;
        this.keyword = keyword;
	}
}
