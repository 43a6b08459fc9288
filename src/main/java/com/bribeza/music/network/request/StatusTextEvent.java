/*
 * Sends one line of status text to receivers through BusMessage's single-argument constructor.
 */
package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;

public final class StatusTextEvent extends BusMessage {
    /**
     * The status text goes unchanged to BusMessage and is not checked for null here.
     */
    public StatusTextEvent(String text) {
        super(text);
    }
}
