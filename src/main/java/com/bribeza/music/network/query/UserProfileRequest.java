package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.chart.item.Music;

public final class UserProfileRequest extends Message2 {
    public String name;
    public Music info;
    public boolean enabled = false;

    /**
     * playlist is stored in name, item in info, and exclusion in enabled.
     */
    public UserProfileRequest(String playlist, Music item, boolean exclusion) {
        name = playlist;
        info = item;
        enabled = exclusion;
	}
}
