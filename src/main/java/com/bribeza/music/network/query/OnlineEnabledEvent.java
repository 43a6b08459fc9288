package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;

/**
 * Declares nothing, so it is built only through Message2's no-argument constructor.
 */
public final class OnlineEnabledEvent extends Message2 {
}
