package com.bribeza.music.network.query;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.framework.Message2;

public final class TrackRequest extends Message2 {
    /**
     * The StructRecord goes to Message2. This class keeps no field for it.
     */
    public TrackRequest(StructRecord source) {
        super(source);
    }
}
