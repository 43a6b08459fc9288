package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;

/**
 * Declares nothing, so it is built only through Message2's no-argument constructor.
 */
public final class PlaybackPausedEvent extends Message2 {
}
