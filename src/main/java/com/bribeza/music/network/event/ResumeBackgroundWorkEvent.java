package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onResumeBackgroundWork. Nothing in the first commit posts it.
 */
public final class ResumeBackgroundWorkEvent extends BusMessage {
}
