package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onHideOnlineMenu. Nothing in the first commit posts it.
 */
public final class HideOnlineMenuEvent extends BusMessage {
}
