package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class DefaultEvent extends Message2 {
    /**
     * Always passes the fixed value 1. There is no other constructor.
     */
    public DefaultEvent() {
        super(1);
    }
}
