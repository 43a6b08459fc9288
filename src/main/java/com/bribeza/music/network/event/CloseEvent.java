package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by LibraryScreen.onCloseEvent. Nothing in the first commit posts it.
 */
public final class CloseEvent extends Message2 {
}
