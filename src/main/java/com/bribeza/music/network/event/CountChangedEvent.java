package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class CountChangedEvent extends Message2 {
    /**
     * The count goes to Message2 unchecked, so negative values pass through.
     */
    public CountChangedEvent(int count) {
        super(count);
    }
}
