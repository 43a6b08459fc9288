/*
 * Two constructors both pass an int and a payload, a DownloadTask or a List, on to BusMessage.
 */
package com.bribeza.music.network.request;

import com.bribeza.download.DownloadTask;
import com.bribeza.framework.BusMessage;

import java.util.List;

public final class SongPageRequest extends BusMessage {
    public SongPageRequest(int what, DownloadTask downloadTask) {
        super(what, downloadTask);
    }

    public SongPageRequest(int callbackId, List items) {
        super(callbackId, items);
    }
}
