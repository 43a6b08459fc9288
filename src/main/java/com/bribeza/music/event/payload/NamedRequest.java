/*
 * Bus message that pairs a name string with a ListRequest callback, both held in public mutable
 * fields.
 */
package com.bribeza.music.event.payload;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.image.loader.ListRequest;

public final class NamedRequest extends BusMessage {
    public String name;
    public ListRequest callback;

    public NamedRequest(String name, ListRequest callback) {
        this.name = name;
        this.callback = callback;
    }
}
