package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;

public final class StatusTextEvent extends Message2 {
    /**
     * The status text goes unchanged to Message2 and is not checked for null here.
     */
    public StatusTextEvent(String text) {
        super(text);
    }
}
