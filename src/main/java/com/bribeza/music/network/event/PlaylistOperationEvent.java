/*
 * Pairs an index with a PlaylistItem in two public fields set by the only constructor, so
 * BusMessage itself receives no arguments.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.PlaylistItem;

public final class PlaylistOperationEvent extends BusMessage {
    public int index;
    public PlaylistItem song;

    /**
     * The PlaylistItem passed as folder is kept in the field named song.
     */
    public PlaylistOperationEvent(int index, PlaylistItem folder) {
        this.index = index;
        this.song = folder;
    }
}
