package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class ShortcutEvent extends Message2 {
    public short order;

    /**
     * The short passed as event is stored in the field order.
     */
    public ShortcutEvent(short event) {
        order = event;
    }
}
