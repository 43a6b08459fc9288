package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.EarphoneType;

public final class EarphoneTypeEvent extends Message2 {
    public EarphoneType type;

	/**
	 * The EarphoneType is kept in a public field, and Message2 gets no arguments.
	 */
	public EarphoneTypeEvent(EarphoneType type) {
        this.type = type;
	}
}
