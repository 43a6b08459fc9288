/*
 * Carries a LyricState in a public field set at construction, leaving BusMessage built with no
 * arguments.
 */
package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.lyric.LyricState;

public final class LyricStateEvent extends BusMessage {
    public LyricState state;

    /**
     * The LyricState argument is kept in a field named state.
     */
    public LyricStateEvent(LyricState state) {
        this.state = state;
	}
}
