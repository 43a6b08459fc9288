package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.ListKind;

public final class SongQueueEvent extends BusMessage {
    public int position;

    public SongQueueEvent(ListKind event, String query, int count, int position) {
        // The arguments reach BusMessage reordered: the ordinal, then count, then query.
        super(event.ordinal(), count, query);
        this.position = position;
	}
}
