package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class IndexEvent extends Message2 {
    public int count;

    /**
     * The argument named time is stored in the field count.
     */
    public IndexEvent(int time) {
        count = time;
    }
}
