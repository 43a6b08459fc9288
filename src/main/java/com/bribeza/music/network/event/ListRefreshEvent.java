/*
 * Keeps count and the given list, by reference, in public fields; tag stays null until assigned.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

import java.util.List;

public final class ListRefreshEvent extends BusMessage {
    public List items;
    public int count;
    public String tag;

    public ListRefreshEvent(int count, List items) {
        this.count = count;
        this.items = items;
	}
}
