package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onEarphoneCheck. Nothing in the first commit posts it.
 */
public final class EarphoneCheckEvent extends BusMessage {
}
