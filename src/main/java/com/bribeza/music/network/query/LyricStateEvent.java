package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.lyric.LyricState;

public final class LyricStateEvent extends Message2 {
    public LyricState state;

    /**
     * The LyricState argument is kept in a field named state.
     */
    public LyricStateEvent(LyricState state) {
        this.state = state;
	}
}
