package com.bribeza.music.view;

/**
 * Marks a TabbedBaseFragment that follows theme changes for as long as its view lives.
 */
public interface MediaListContract {
}
