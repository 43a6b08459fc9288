package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class PageEvent extends Message2 {
    public String label;
    /**
     * count starts at 1, not 0, until something assigns it.
     */
    public int count = 1;
}
