/*
 * Maps a list item object to its label string.
 */
package com.bribeza.music.view.mine;

public interface ItemLabeler {
    String getLabel(Object obj);
}
