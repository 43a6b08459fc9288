package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowMoreDialog. Nothing in the first commit posts it.
 */
public final class ShowMoreDialogEvent extends BusMessage {
}
