/*
 * Holds one public text field, null until a caller assigns it.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class TitleEvent extends BusMessage {
    public String text;
}
