package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowSearch. Nothing in the first commit posts it.
 */
public final class ShowSearchEvent extends BusMessage {
}
