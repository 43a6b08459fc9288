/*
 * Reports a file path, the lyrics text and a success flag, all public fields set by the one
 * constructor; BusMessage gets no arguments.
 */
package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;

public final class LyricsFetchedEvent extends BusMessage {
    public String filePath = null;
    public String lyrics = null;
    public boolean success = false;

    /**
     * The initial null and false values are always overwritten here.
     */
    public LyricsFetchedEvent(String filePath, String lyrics, boolean success) {
        this.filePath = filePath;
        this.lyrics = lyrics;
        this.success = success;
	}
}
