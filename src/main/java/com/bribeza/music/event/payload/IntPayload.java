/*
 * Carries one mutable int in the bus message's public value field.
 */
package com.bribeza.music.event.payload;

import com.bribeza.framework.BusMessage;

public final class IntPayload extends BusMessage {
    public int value;

    public IntPayload(int value) {
        this.value = value;
    }
}
