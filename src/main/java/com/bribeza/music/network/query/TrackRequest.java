package com.bribeza.music.network.query;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.framework.BusMessage;

public final class TrackRequest extends BusMessage {
    /**
     * The StructRecord goes to BusMessage. This class keeps no field for it.
     */
    public TrackRequest(StructRecord source) {
        super(source);
    }
}
