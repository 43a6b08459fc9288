package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onShowScan. Nothing in the first commit posts it.
 */
public final class ShowScanEvent extends Message2 {
}
