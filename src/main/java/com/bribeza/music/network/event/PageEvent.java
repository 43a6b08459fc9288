/*
 * Public label starts null and count starts at 1, until callers change them.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class PageEvent extends BusMessage {
    public String label;
    public int count = 1;
}
