/*
 * Adapts HomeFragment to Loadable: each load() refreshes the recent item's cover and its count
 * from the play history.
 */
package com.bribeza.music.view.homepage;

import com.bribeza.music.model.Loadable;

final class RecentCoverLoadable implements Loadable {
    final HomeFragment fragment;

    RecentCoverLoadable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void load() {
        this.fragment.updateRecentCover();
    }
}
