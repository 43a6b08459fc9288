package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class WidthEvent extends Message2 {
    /**
     * The width goes to Message2 unchecked, so zero and negative values pass.
     */
    public WidthEvent(int width) {
        super(width);
    }
}
