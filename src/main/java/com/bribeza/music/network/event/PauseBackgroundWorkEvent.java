package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onPauseBackgroundWork. Nothing in the first commit posts it.
 */
public final class PauseBackgroundWorkEvent extends BusMessage {
}
