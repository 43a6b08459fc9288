package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.ListKind;

public final class SongQueueEvent extends Message2 {
    public int position;

    public SongQueueEvent(ListKind event, String query, int count, int position) {
        // The arguments reach Message2 reordered: the ordinal, then count, then query.
        super(event.ordinal(), count, query);
        this.position = position;
	}
}
