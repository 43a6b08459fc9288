package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onShowEarphoneDialog. Nothing in the first commit posts it.
 */
public final class ShowEarphoneDialogEvent extends Message2 {
}
