/*
 * Carries one list request from OnlineListLoader onto the worker handler, fetches it synchronously
 * and posts the parsed result as a SourceRequest event.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.event.payload.SourceRequest;

final class ListLoadTask implements Runnable {
    final OnlineListLoader owner;
    private ListRequest type;
    private String[] args;
    private boolean active;

    ListLoadTask(OnlineListLoader loader) {
        this.owner = loader;
    }

    public final void setType(ListRequest type) {
        this.type = type;
    }

    public final void setArgs(String... args) {
        this.args = args;
    }

    public final void cancel() {
        active = false;
    }

    @Override
    public final void run() {
        // Type and args are read once at the start so that setType/setArgs for the next request
        // cannot mix into this fetch. cancel() clears active during the fetch, and then the result
        // is dropped.
        ListRequest currentType = type;
        String[] currentArgs = args;
        active = true;
        StructBean result = OnlineListLoader.fetchSync(currentType, currentArgs);
        if (active) {
            SourceRequest event = new SourceRequest(result, currentType);
            EventBusHelper.postEventSafely(event);
        }
    }
}
