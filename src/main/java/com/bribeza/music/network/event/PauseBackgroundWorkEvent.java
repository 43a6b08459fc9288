package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onPauseBackgroundWork. Nothing in the first commit posts it.
 */
public final class PauseBackgroundWorkEvent extends Message2 {
}
