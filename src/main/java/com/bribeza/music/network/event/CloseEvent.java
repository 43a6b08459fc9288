package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by LibraryScreen.onCloseEvent. Nothing in the first commit posts it.
 */
public final class CloseEvent extends BusMessage {
}
