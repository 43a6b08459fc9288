package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class ProgressEvent extends Message2 {
    /**
     * progress is passed unchecked. No range is enforced here.
     */
    public ProgressEvent(int progress) {
        super(progress);
    }
}
