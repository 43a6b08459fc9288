/*
 * Adapts HomeFragment to Loadable: each load() refreshes the all-songs cover and its count from
 * the favorites list.
 */
package com.bribeza.music.view.homepage;

import com.bribeza.music.model.Loadable;

final class SongsCoverLoadable implements Loadable {
    final HomeFragment fragment;

    SongsCoverLoadable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void load() {
        this.fragment.updateSongsCover();
    }
}
