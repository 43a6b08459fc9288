package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;

public final class KeywordSearchRequest extends Message2 {
    /**
     * The query goes unchanged to Message2 and is not checked for null here.
     */
    public KeywordSearchRequest(String query) {
        super(query);
    }
}
