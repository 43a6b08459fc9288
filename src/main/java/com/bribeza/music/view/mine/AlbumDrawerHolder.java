/*
 * Holds the play, add-to-playlist and delete buttons of one album drawer view.
 */
package com.bribeza.music.view.mine;

import android.view.View;

final class AlbumDrawerHolder {
    View addToPlaylistButton;
    View deleteButton;
    View playButton;

    private AlbumDrawerHolder() {
    }

    AlbumDrawerHolder(byte b) {
        this();
    }
}
