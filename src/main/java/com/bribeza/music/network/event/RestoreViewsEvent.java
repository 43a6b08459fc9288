package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onRestoreViews. Nothing in the first commit posts it.
 */
public final class RestoreViewsEvent extends BusMessage {
}
