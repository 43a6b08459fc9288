package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onOpenUrl (reads the url from obj). Nothing in the first commit posts it.
 */
public final class OpenUrlEvent extends BusMessage {
}
