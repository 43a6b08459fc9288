package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onIdle. Nothing in the first commit posts it.
 */
public final class IdleEvent extends BusMessage {
}
