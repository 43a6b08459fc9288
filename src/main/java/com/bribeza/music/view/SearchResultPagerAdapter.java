/*
 * Pages search results in three fixed tabs for songs, albums and artists. The constructor creates
 * one fragment per tab and stores it on the owning SearchHost. getItem and getPageTitle map
 * positions 0 to 2 onto those fragments and their string-resource titles, and any other position
 * yields null.
 */
package com.bribeza.music.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribeza.framework.widget.search.AlbumResultFragment;
import com.bribeza.framework.widget.search.ArtistResultFragment;
import com.bribeza.framework.widget.search.SongResultFragment;
import com.bribeza.music.gp.R;

final class SearchResultPagerAdapter extends FragmentPagerAdapter {

  final SearchHost owner;
  
  public SearchResultPagerAdapter(SearchHost owner, FragmentManager fm) {
    super(fm);
    this.owner = owner;
    // The fragments go into the owner's fields rather than this adapter, so the host reaches them
    // directly; constructing another adapter replaces them with new instances.
    owner.songFragment = new SongResultFragment();
    owner.albumFragment = new AlbumResultFragment();
    owner.artistFragment = new ArtistResultFragment();
  }

  @Override
  public final Fragment getItem(int position) {
    switch (position) {
      case 0:
        return owner.songFragment;
      case 1:
        return owner.albumFragment;
      case 2:
        return owner.artistFragment;
      default:
        return null;
    }
  }

  @Override
  public final int getCount() {
    return 3;
  }
  
  @Override
  public final CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return owner.getString(R.string.search_result_tab_song);
      case 1:
        return owner.getString(R.string.search_result_tab_album);
      case 2:
        return owner.getString(R.string.search_result_tab_artist);
      default:
        return null;
    }
  }
}
