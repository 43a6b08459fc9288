package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;

/**
 * Declares nothing, so it is built only through BusMessage's no-argument constructor.
 */
public final class LoadLocalSongsEvent extends BusMessage {
}
