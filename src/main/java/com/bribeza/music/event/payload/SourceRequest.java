package com.bribeza.music.event.payload;

import com.bribeza.base.data.struct.bean.ResultCallback;
import com.bribeza.framework.Message2;
import com.bribeza.music.image.loader.ListRequest;

/**
 * Pairs the ResultCallback kept in source with the ListRequest kept in callback.
 */
public final class SourceRequest extends Message2 {
    public ResultCallback source;
    public ListRequest callback;

    public SourceRequest(ResultCallback source, ListRequest callback) {
        this.source = source;
        this.callback = callback;
    }
}
