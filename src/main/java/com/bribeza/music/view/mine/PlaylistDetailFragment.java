/*
 * Concrete playlist screen that sets source type 7, loads the songs of the playlist named by the
 * "id" argument from the playlist store, listens to that store for changes and enables sorting.
 */
package com.bribeza.music.view.mine;

import com.bribeza.music.view.MediaListContract;

import java.util.ArrayList;

public final class PlaylistDetailFragment extends LocalPlaylistFragment implements MediaListContract {

    public PlaylistDetailFragment() {
        sourceType = 7;
    }

    @Override
    protected final ArrayList getSongList() {
        String playlistId = getArguments().getString("id");
        return getPlaylistStore().getSongsByFolder(playlistId);
    }

    @Override
    protected final void registerModel() {
        getPlaylistStore().addListener(this);
    }

    @Override
    protected final void unregisterModel() {
        getPlaylistStore().removeListener(this);
    }

    @Override
    protected final boolean supportsSorting() {
        return true;
    }
}
