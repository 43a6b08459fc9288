/*
 * Passes one name string to receivers through BusMessage's single-argument constructor.
 */
package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;

public final class InstallApkEvent extends BusMessage {
    /**
     * Only the name reaches BusMessage. This class adds nothing else.
     */
    public InstallApkEvent(String name) {
        super(name);
    }
}
