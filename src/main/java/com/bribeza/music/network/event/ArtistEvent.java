/*
 * Holds a public MusicItem field, null until a caller assigns it.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class ArtistEvent extends BusMessage {
    public MusicItem song;
}
