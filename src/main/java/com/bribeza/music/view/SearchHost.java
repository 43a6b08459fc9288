/*
 * Gives SearchFragment and SearchResultPagerAdapter package access to the three result tabs, which
 * stay null until the adapter builds them.
 */
package com.bribeza.music.view;

import com.bribeza.framework.widget.search.AlbumResultFragment;
import com.bribeza.framework.widget.search.ArtistResultFragment;
import com.bribeza.framework.widget.search.SongResultFragment;

/**
 * A screen that owns the three online search result tabs; SearchResultPagerAdapter builds them
 * and stores them here.
 */
public abstract class SearchHost extends TabbedBaseFragment {
    SongResultFragment songFragment;
    AlbumResultFragment albumFragment;
    ArtistResultFragment artistFragment;
}
