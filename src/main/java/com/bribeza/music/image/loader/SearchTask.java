/*
 * Reusable Runnable that runs one search for SearchManager: search sets type, query and page
 * values through the chained setters and posts the task, and run performs the blocking searchSync
 * and posts a SearchResultEvent with the result, the type and the query.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.SearchType;
import com.bribeza.music.network.request.SearchResultEvent;

final class SearchTask implements Runnable {
    private SearchType type;
    final SearchManager owner;
    private String query;
    private int pageSize;
    private int page;

    SearchTask(SearchManager manager) {
        this.owner = manager;
    }

    public final SearchTask setType(SearchType searchType) {
        this.type = searchType;
        return this;
    }

    public final SearchTask setQuery(String query) {
        this.query = query;
        return this;
    }

    public final SearchTask setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public final SearchTask setPage(int page) {
        this.page = page;
        return this;
    }

    @Override
    public final void run() {
        // The fields are copied to locals once, so the request and the posted event use the same
        // type and query.
        SearchType searchType = this.type;
        String query = this.query;
        int pageSize = this.pageSize;
        int pageIndex = this.page;
        // page holds the caller's page size and pageSize the page index, because
        // SearchManager.search stores them that way; passing them in this order restores their
        // roles.
        StructBean searchResult = SearchManager.searchSync(searchType, query, pageIndex, pageSize);
        // The event is posted even when the result is null, so listeners learn that the search
        // ended without data.
        EventBusHelper.postEventSafely(new SearchResultEvent(searchResult, searchType, query));
    }
}
