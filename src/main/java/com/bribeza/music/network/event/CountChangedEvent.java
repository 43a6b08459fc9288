package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class CountChangedEvent extends BusMessage {
    /**
     * The count goes to BusMessage unchecked, so negative values pass through.
     */
    public CountChangedEvent(int count) {
        super(count);
    }
}
