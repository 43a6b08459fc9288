package com.bribeza.music.event.payload;

import android.view.View;

import com.bribeza.framework.Message2;

/**
 * Wraps a View as the Message2 payload through the superclass constructor.
 */
public final class ViewPayload extends Message2 {
    public ViewPayload(View payload) {
        super(payload);
    }
}
