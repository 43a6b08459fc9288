/*
 * Carries a result as a nullable Boolean in a public field, null until assigned.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public final class RingtoneResultEvent extends BusMessage {
    /**
     * Because the Boolean is boxed it may be null, and unboxing a null throws
     * NullPointerException.
     */
    public Boolean flag;
}
