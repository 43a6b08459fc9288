package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;

/**
 * Declares nothing, so it is built only through BusMessage's no-argument constructor.
 */
public final class OnlineEnabledEvent extends BusMessage {
}
