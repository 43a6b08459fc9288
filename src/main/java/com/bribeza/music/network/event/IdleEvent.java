package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onIdle. Nothing in the first commit posts it.
 */
public final class IdleEvent extends Message2 {
}
