/*
 * Wraps one Music item as the payload of BusMessage through its single-argument constructor;
 * nothing else is carried.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.item.Music;

public final class DownloadOnlineSongEvent extends BusMessage {
    /**
     * The Music item goes through BusMessage, and no fields are declared here.
     */
    public DownloadOnlineSongEvent(Music item) {
        super(item);
    }
}
