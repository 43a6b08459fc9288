package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.framework.widget.homepage.SongItemView;

public final class WidgetDetachedEvent extends Message2 {
    public SongItemView homepageItem;

    /**
     * The SongItemView passed as albumInfo is kept in the field homepageItem.
     */
    public WidgetDetachedEvent(SongItemView albumInfo) {
        homepageItem = albumInfo;
    }
}
