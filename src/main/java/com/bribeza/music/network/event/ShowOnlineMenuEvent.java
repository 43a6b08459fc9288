package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowOnlineMenu. Nothing in the first commit posts it.
 */
public final class ShowOnlineMenuEvent extends BusMessage {
}
