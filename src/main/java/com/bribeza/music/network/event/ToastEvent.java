package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.library.item.AlbumItem;

public final class ToastEvent extends Message2 {
    /**
     * The AlbumItem goes through Message2, and no fields are declared here.
     */
    public ToastEvent(AlbumItem album) {
        super(album);
	}
}
