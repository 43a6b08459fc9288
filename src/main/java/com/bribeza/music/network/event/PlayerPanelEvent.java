package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onPlayerPanelEvent. Nothing in the first commit posts it.
 */
public final class PlayerPanelEvent extends BusMessage {
}
