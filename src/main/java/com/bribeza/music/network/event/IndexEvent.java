/*
 * Stores the constructor's int, named time, in the public count field.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class IndexEvent extends BusMessage {
    public int count;

    public IndexEvent(int time) {
        count = time;
    }
}
