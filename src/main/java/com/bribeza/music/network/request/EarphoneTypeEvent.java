/*
 * Carries one EarphoneType value to receivers in a public field; a null type is stored without a
 * check.
 */
package com.bribeza.music.network.request;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.EarphoneType;

public final class EarphoneTypeEvent extends BusMessage {
    public EarphoneType type;

	/**
	 * The EarphoneType is kept in a public field, and BusMessage gets no arguments.
	 */
	public EarphoneTypeEvent(EarphoneType type) {
        this.type = type;
	}
}
