/*
 * Carries a download task id in taskId, a public short that reads 0 until assigned.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onCancelDownload. Nothing in the first commit posts it.
 */
public final class CancelDownloadEvent extends BusMessage {
    public short taskId;
}
