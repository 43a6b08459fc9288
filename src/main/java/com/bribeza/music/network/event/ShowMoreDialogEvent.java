package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onShowMoreDialog. Nothing in the first commit posts it.
 */
public final class ShowMoreDialogEvent extends Message2 {
}
