package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onCancelDownload. Nothing in the first commit posts it.
 */
public final class CancelDownloadEvent extends Message2 {
    public short taskId;
}
