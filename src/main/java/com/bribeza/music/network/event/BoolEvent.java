package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class BoolEvent extends Message2 {
    public boolean enabled;

    /**
     * The argument named tab is stored in the field enabled.
     */
    public BoolEvent(boolean tab) {
        enabled = tab;
    }
}
