package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Subscribed by MainController.onSongPlayed (reads the song from obj). Nothing in the first commit posts it.
 */
public final class SongPlayedEvent extends BusMessage {
}
