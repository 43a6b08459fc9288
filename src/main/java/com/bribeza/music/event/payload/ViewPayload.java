package com.bribeza.music.event.payload;

import android.view.View;

import com.bribeza.framework.BusMessage;

/**
 * Wraps a View as the BusMessage payload through the superclass constructor.
 */
public final class ViewPayload extends BusMessage {
    public ViewPayload(View payload) {
        super(payload);
    }
}
