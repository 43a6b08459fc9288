/*
 * Adapts HomeFragment to Loadable: each load() refreshes the all-songs count label from the local
 * song list.
 */
package com.bribeza.music.view.homepage;

import com.bribeza.music.model.Loadable;

final class AllSongsCountLoadable implements Loadable {
    final HomeFragment fragment;

    AllSongsCountLoadable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void load() {
        this.fragment.updateAllSongsCount();
    }
}
