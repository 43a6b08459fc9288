package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;

public final class UserLoginRequest extends Message2 {
    public String title = null;
    public String artist = null;
    public boolean explicit = false;

    /**
     * The initial null and false values are always overwritten here.
     */
    public UserLoginRequest(String title, String artist, boolean explicit) {
        this.title = title;
        this.artist = artist;
        this.explicit = explicit;
	}
}
