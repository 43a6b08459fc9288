package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;
import com.bribeza.music.model.library.item.FolderItem;

public final class DeleteFolderEvent extends Message2 {
    /**
     * The FolderItem goes through Message2, and no fields are declared here.
     */
    public DeleteFolderEvent(FolderItem folder) {
        super(folder);
	}
}
