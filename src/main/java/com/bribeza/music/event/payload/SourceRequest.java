package com.bribeza.music.event.payload;

import com.bribeza.base.data.struct.bean.ResultCallback;
import com.bribeza.framework.Message2;
import com.bribeza.music.image.loader.ListRequest;

/**
 * Pairs the ResultCallback kept in source with the ListRequest kept in listRequest.
 */
public final class SourceRequest extends Message2 {
    public ResultCallback source;
    public ListRequest listRequest;

    public SourceRequest(ResultCallback source, ListRequest listRequest) {
        this.source = source;
        this.listRequest = listRequest;
    }
}
