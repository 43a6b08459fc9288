/*
 * Carries one SongItemView in the public field homepageItem, set by the only constructor;
 * BusMessage itself is built with no arguments.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.framework.widget.homepage.SongItemView;

public final class WidgetDetachedEvent extends BusMessage {
    public SongItemView homepageItem;

    /**
     * The SongItemView passed as albumInfo is kept in the field homepageItem.
     */
    public WidgetDetachedEvent(SongItemView albumInfo) {
        homepageItem = albumInfo;
    }
}
