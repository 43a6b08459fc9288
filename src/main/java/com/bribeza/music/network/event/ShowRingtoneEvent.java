package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowRingtone. Nothing in the first commit posts it.
 */
public final class ShowRingtoneEvent extends BusMessage {
}
