/*
 * Adapts HomeFragment to Loadable: each load() rebuilds the playlist rows through populateList. It
 * is registered on the PlaylistStore.
 */
package com.bribeza.music.view.homepage;

import com.bribeza.music.model.Loadable;

final class PopulateLoadable implements Loadable {
	
    final HomeFragment fragment;

    PopulateLoadable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void load() {
        this.fragment.populateList();
    }
}
