/*
 * Copies the constructor's boolean into enabled; BusMessage gets no arguments.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class BoolEvent extends BusMessage {
    public boolean enabled;

    public BoolEvent(boolean tab) {
        enabled = tab;
    }
}
