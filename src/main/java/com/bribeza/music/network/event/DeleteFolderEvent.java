/*
 * Wraps one FolderItem as the payload of BusMessage through its single-argument constructor;
 * nothing else is carried.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.library.item.FolderItem;

public final class DeleteFolderEvent extends BusMessage {
    /**
     * The FolderItem goes through BusMessage, and no fields are declared here.
     */
    public DeleteFolderEvent(FolderItem folder) {
        super(folder);
	}
}
