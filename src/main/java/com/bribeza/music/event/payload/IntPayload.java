package com.bribeza.music.event.payload;

import com.bribeza.framework.Message2;

/**
 * Message holding one int; the value field is public and mutable.
 */
public final class IntPayload extends Message2 {
    public int value;

    public IntPayload(int value) {
        this.value = value;
    }
}
