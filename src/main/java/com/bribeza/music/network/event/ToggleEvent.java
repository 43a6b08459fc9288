package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class ToggleEvent extends BusMessage {
    /**
     * An int and a boolean go to BusMessage in that order.
     */
    public ToggleEvent(int value, boolean event) {
        super(value, event);
    }
}
