/*
 * Carries a MusicItem in a public field that is written after construction.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class SetRingtoneEvent extends BusMessage {
    /**
     * song stays null until assigned, because no constructor takes it.
     */
    public MusicItem song;
}
