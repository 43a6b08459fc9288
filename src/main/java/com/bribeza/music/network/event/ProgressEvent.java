/*
 * Hands the progress int to BusMessage as is, with no bounds.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class ProgressEvent extends BusMessage {
    public ProgressEvent(int progress) {
        super(progress);
    }
}
