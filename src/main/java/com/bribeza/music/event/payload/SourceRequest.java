package com.bribeza.music.event.payload;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.framework.BusMessage;
import com.bribeza.music.image.loader.ListRequest;

/**
 * Pairs the StructBean kept in source with the ListRequest kept in listRequest.
 */
public final class SourceRequest extends BusMessage {
    public StructBean source;
    public ListRequest listRequest;

    public SourceRequest(StructBean source, ListRequest listRequest) {
        this.source = source;
        this.listRequest = listRequest;
    }
}
