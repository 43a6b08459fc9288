package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class ToggleEvent extends Message2 {
    /**
     * An int and a boolean go to Message2 in that order.
     */
    public ToggleEvent(int value, boolean event) {
        super(value, event);
    }
}
