package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.playlist.MusicItem;

public final class SetRingtoneEvent extends Message2 {
    /**
     * song stays null until assigned, because no constructor takes it.
     */
    public MusicItem song;
}
