/*
 * Carries one SongItemView in a public field set by the constructor; BusMessage itself is built
 * with no arguments.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.framework.widget.homepage.SongItemView;

public final class WidgetAttachedEvent extends BusMessage {
    public SongItemView homepage;

    /**
     * The SongItemView passed as albumLayout is kept in the field homepage.
     */
    public WidgetAttachedEvent(SongItemView albumLayout) {
        homepage = albumLayout;
    }
}
