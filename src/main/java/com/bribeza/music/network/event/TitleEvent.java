package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class TitleEvent extends Message2 {
    /**
     * text stays null until it is assigned after construction.
     */
    public String text;
}
