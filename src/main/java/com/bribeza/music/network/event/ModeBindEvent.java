/*
 * Sends the ListKind ordinal and ChartCategory ordinal to BusMessage, so enum order defines the
 * values sent.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.ChartCategory;
import com.bribeza.music.model.chart.ListKind;

public final class ModeBindEvent extends BusMessage {
    public ModeBindEvent(ListKind type, ChartCategory category) {
        super(type.ordinal(), category.ordinal());
	}
}
