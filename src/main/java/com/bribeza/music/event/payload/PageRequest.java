package com.bribeza.music.event.payload;

import com.bribeza.framework.Message2;

public final class PageRequest extends Message2 {
    /**
     * Passes the given action and a fixed 20 to the Message2 constructor.
     */
    public PageRequest(int action) {
        super(action, 20);
    }
}
