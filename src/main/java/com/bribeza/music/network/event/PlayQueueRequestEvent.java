/*
 * Carries a title, a list of items, and start and end positions as public fields that are assigned
 * after construction.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

import java.util.ArrayList;

public final class PlayQueueRequestEvent extends BusMessage {
    public String title;
    public ArrayList items;
    /**
     * start and end hold -1 until assigned, and items starts null.
     */
    public int start = -1;
    public int end = -1;
}
