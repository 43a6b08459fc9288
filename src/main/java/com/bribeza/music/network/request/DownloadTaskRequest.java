package com.bribeza.music.network.request;

import com.bribeza.base.data.struct.bean.ResultCallback;
import com.bribeza.framework.Message2;
import com.bribeza.music.SearchType;

public final class DownloadTaskRequest extends Message2 {
    public ResultCallback category;
    public SearchType searchType;
    public String keyword;

    /**
     * All three arguments stay in public fields and are not passed to Message2. Nulls are
     * accepted.
     */
    public DownloadTaskRequest(ResultCallback category, SearchType searchType, String keyword) {
        this.category = category;
        this.searchType = searchType;
        this.keyword = keyword;
	}
}
