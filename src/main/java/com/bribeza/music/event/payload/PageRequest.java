package com.bribeza.music.event.payload;

import com.bribeza.framework.BusMessage;

public final class PageRequest extends BusMessage {
    /**
     * Passes the given action and a fixed 20 to the BusMessage constructor.
     */
    public PageRequest(int action) {
        super(action, 20);
    }
}
