package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onShowShare. Nothing in the first commit posts it.
 */
public final class ShowShareEvent extends Message2 {
}
