package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onShowFeedback. Nothing in the first commit posts it.
 */
public final class ShowFeedbackEvent extends BusMessage {
}
