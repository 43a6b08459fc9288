package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class WidthEvent extends BusMessage {
    /**
     * The width goes to BusMessage unchecked, so zero and negative values pass.
     */
    public WidthEvent(int width) {
        super(width);
    }
}
