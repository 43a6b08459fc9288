package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Declares nothing, so it is built only through BusMessage's no-argument constructor.
 */
public final class FooterEvent extends BusMessage {
}
