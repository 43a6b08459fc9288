/*
 * Stores a short in the public order field; BusMessage gets no arguments.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class ShortcutEvent extends BusMessage {
    public short order;

    public ShortcutEvent(short event) {
        order = event;
    }
}
