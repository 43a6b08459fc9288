/*
 * Shows the model's favorites list on the LocalPlaylistFragment page, with sourceType 5 and
 * checkable rows. It listens to the model's favorites between registerModel and unregisterModel.
 */
package com.bribeza.music.view.mine;

import com.bribeza.music.view.MediaListContract;

import java.util.ArrayList;

public final class GenreFragment extends LocalPlaylistFragment implements MediaListContract {
    public GenreFragment() {
        this.sourceType = 5;
    }

    @Override
    protected final boolean isCheckable() {
        return true;
    }

    @Override
    protected final void registerModel() {
        getModel().addFavoritesListener(this);
    }

    @Override
    protected final void unregisterModel() {
        getModel().removeFavoritesListener(this);
    }

    @Override
    protected final ArrayList getSongList() {
        return getModel().getFavorites();
    }
}
