package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

public final class TabEvent extends Message2 {
	/**
	 * The tab value goes to Message2 as an int with no range check.
	 */
	public TabEvent(int i) {
		super(i);
	}
}
