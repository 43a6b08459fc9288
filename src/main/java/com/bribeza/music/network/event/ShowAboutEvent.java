package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowAbout. Nothing in the first commit posts it.
 */
public final class ShowAboutEvent extends BusMessage {
}
