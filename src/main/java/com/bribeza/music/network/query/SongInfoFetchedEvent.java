/*
 * Reports a file path, a Music item and a success flag, all public fields that the one constructor
 * sets, with BusMessage built empty.
 */
package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.item.Music;

public final class SongInfoFetchedEvent extends BusMessage {
    public String filePath;
    public Music music;
    public boolean success = false;

    /**
     * Each argument is stored in the field of the same name.
     */
    public SongInfoFetchedEvent(String filePath, Music music, boolean success) {
        this.filePath = filePath;
        this.music = music;
        this.success = success;
	}
}
