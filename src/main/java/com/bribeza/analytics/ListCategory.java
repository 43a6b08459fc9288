/*
 * Fixed set of list categories, each bound to a short label string that the constructor sets once
 * and getLabel returns unchanged.
 */
package com.bribeza.analytics;

public enum ListCategory {
    NEW_RELEASE("new"),
    ALBUM("album"),
    LIKE_ALBUM("likea"),
    LIKE_PLAYLIST("likep"),
    TOP_MUSIC("topm"),
    TOP_ALBUM("topa"),
    TOP_ALBUM_CHILD("topac"),
    PLAYLIST("plist"),
    SEARCH_ALBUM("salb"),
    SEARCH_ARTIST("sart"),
    SEARCH_ARTIST_CHILD("sartc");

    final String label;

    ListCategory(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
