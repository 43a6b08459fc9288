package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class ColorEvent extends Message2 {
    /**
     * Type and option go to Message2 in argument order, unchecked.
     */
    public ColorEvent(int type, String option) {
        super(type, option);
	}
}
