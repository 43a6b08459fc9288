package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

import org.json.JSONObject;

public final class JsonEvent extends Message2 {
    /**
     * The JSONObject is handed to Message2, and this class makes no copy.
     */
    public JsonEvent(JSONObject event) {
		super(event);
	}
}
