/*
 * A one-method callback; the implementer redraws its adapter when refreshAdapter is called.
 */
package com.bribeza.music.view.mine;

/**
 * Told by MainController when the playing list changes, so the shown list is redrawn.
 */
public interface PlayListCallback {
    void refreshAdapter();
}
