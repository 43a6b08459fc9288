/*
 * Supplies a pager with three fixed pages: an album list, the playlist list and a top page. Each
 * page is created once as a field and returned again on every request. Before a page is returned,
 * getItem shows or hides it according to that page's pageCreated flag. Titles come from string
 * resources for the same three positions.
 */
package com.bribeza.music.view.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.gp.R;

public final class HomepagePagerAdapter extends FragmentPagerAdapter {
   AlbumListFragment albumFragment = new AlbumListFragment();
   /**
    * One flag per position 0–2, all false at start, so each page is handed out hidden until
    * something sets its flag to true.
    */
   boolean[] pageCreated = new boolean[3];
   HomepagePlaylistFragment playlistFragment = new HomepagePlaylistFragment();
   HomepageTopFragment topFragment = new HomepageTopFragment();


   public HomepagePagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
   }

   @Override
   public final int getCount() {
      // Must match the three positions handled in getItem and getPageTitle.
      return 3;
   }

   @Override
   public final Fragment getItem(int position) {
      Fragment page = null;
      switch(position) {
      case 0:
         if(this.pageCreated[0]) {
            this.albumFragment.show();
         } else {
            this.albumFragment.hide();
         }

         page = this.albumFragment;
         break;
      case 1:
         if(this.pageCreated[1]) {
            this.playlistFragment.show();
         } else {
            this.playlistFragment.hide();
         }

         page = this.playlistFragment;
         break;
      case 2:
         if(this.pageCreated[2]) {
            this.topFragment.showTopLayout();
         } else {
            this.topFragment.hideTopLayout();
         }

         page = this.topFragment;
         break;
      // Positions outside 0–2 yield a null page.
      default:
         return page;
      }

      return page;
   }

   @Override
   public final CharSequence getPageTitle(int position) {
      // Positions outside 0–2 yield a null title.
      String title = null;
      switch(position) {
      case 0:
         title = AppContext.context.getString(R.string.homepage_tab_album);
         break;
      case 1:
         title = AppContext.context.getString(R.string.homepage_tab_playlist);
         break;
      case 2:
         title = AppContext.context.getString(R.string.homepage_tab_top);
      }

      return title;
   }
}
