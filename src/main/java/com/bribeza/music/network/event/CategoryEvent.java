/*
 * Passes the icon, a fixed 20 and the title to BusMessage, and keeps the SearchType in type.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.SearchType;

public final class CategoryEvent extends BusMessage {
    public SearchType type;

    public CategoryEvent(SearchType category, String title, int icon) {
        super(icon, 20, title);
        this.type = category;
    }
}
