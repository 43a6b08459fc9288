/*
 * Adapts HomeFragment to Loadable: each load() refreshes the new-additions count from the
 * recently-added list.
 */
package com.bribeza.music.view.homepage;

import com.bribeza.music.model.Loadable;

final class NewAddCountLoadable implements Loadable {
	final HomeFragment fragment;

    NewAddCountLoadable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void load() {
        this.fragment.updateNewAddCount();
    }
}
