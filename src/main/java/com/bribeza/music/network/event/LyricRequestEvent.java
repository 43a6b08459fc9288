package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onLyricRequest. Nothing in the first commit posts it.
 */
public final class LyricRequestEvent extends BusMessage {
}
