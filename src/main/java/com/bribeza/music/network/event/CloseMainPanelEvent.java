package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Declares nothing, so it is built only through Message2's no-argument constructor.
 */
public final class CloseMainPanelEvent extends Message2 {
}
