package com.bribeza.music.network.request;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.EarphoneType;

public final class ThemeRequest extends Message2 {
    public EarphoneType theme;

	/**
	 * The EarphoneType is kept in a public field, and Message2 gets no arguments.
	 */
	public ThemeRequest(EarphoneType theme) {
        this.theme = theme;
	}
}
