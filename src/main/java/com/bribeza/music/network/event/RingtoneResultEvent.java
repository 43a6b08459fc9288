package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class RingtoneResultEvent extends Message2 {
    /**
     * Because the Boolean is boxed it may be null, and unboxing a null throws
     * NullPointerException.
     */
    public Boolean flag;
}
