package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowEarphoneDialog. Nothing in the first commit posts it.
 */
public final class ShowEarphoneDialogEvent extends BusMessage {
}
