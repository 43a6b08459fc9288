package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onShowAbout. Nothing in the first commit posts it.
 */
public final class ShowAboutEvent extends Message2 {
}
