package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;

public final class TagRequest extends Message2 {
    /**
     * Only the name reaches Message2. This class adds nothing else.
     */
    public TagRequest(String name) {
        super(name);
    }
}
