package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class ColorEvent extends BusMessage {
    /**
     * Type and option go to BusMessage in argument order, unchecked.
     */
    public ColorEvent(int type, String option) {
        super(type, option);
	}
}
