package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowSleepTimer. Nothing in the first commit posts it.
 */
public final class ShowSleepTimerEvent extends BusMessage {
}
