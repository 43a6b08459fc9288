package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onShowRingtone. Nothing in the first commit posts it.
 */
public final class ShowRingtoneEvent extends Message2 {
}
