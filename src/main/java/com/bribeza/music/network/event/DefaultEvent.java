/*
 * Always builds its BusMessage with the single int 1 and takes no arguments.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class DefaultEvent extends BusMessage {
    public DefaultEvent() {
        super(1);
    }
}
