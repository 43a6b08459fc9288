package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowShare. Nothing in the first commit posts it.
 */
public final class ShowShareEvent extends BusMessage {
}
