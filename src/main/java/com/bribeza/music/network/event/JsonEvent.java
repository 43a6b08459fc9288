package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

import org.json.JSONObject;

public final class JsonEvent extends BusMessage {
    /**
     * The JSONObject is handed to BusMessage, and this class makes no copy.
     */
    public JsonEvent(JSONObject event) {
		super(event);
	}
}
