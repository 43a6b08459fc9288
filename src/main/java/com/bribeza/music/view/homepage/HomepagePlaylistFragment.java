/*
 * Shows the playlist category inside CategoryListFragment. The base class loads pages, asks
 * createItemView for each row and passes every loaded page to fillData to merge. Rows are recycled
 * with a HomepagePlaylistItemHolder kept in the view tag. From the size of each page, fillData
 * decides whether more can be loaded.
 */
package com.bribeza.music.view.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.analytics.ListCategory;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.LoadmoreListView;
import com.bribeza.music.event.payload.PlaylistPayload;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.Playlist;
import com.bribeza.music.model.chart.item.PlaylistList;

import java.util.ArrayList;

/**
 * Paged list of online playlists. Each row opens its playlist by posting a PlaylistPayload event.
 */
public final class HomepagePlaylistFragment extends CategoryListFragment {
   protected static final String TAG = HomepagePlaylistFragment.class.getSimpleName();

   @Override
   protected final View createItemView(int position, View convertView) {
      // The cast relies on the list holding only Playlist objects, which is all fillData adds.
      final Playlist playlist = (Playlist)super.getItem(position);
      final HomepagePlaylistItemHolder holder;
      // A recycled view already carries its holder; only new views are inflated and themed.
      if(convertView != null) {
         holder = (HomepagePlaylistItemHolder)convertView.getTag();
      } else {
         holder = new HomepagePlaylistItemHolder();
         com.tool.android.AppContext.checkInitialized();
         Theme theme = ThemeManager.getInstance().getCurrentTheme();
         convertView = LayoutInflater.from(this.getActivity()).inflate(R.layout.homepage_playlist_item, null);
         holder.cover = (ImageView)convertView.findViewById(R.id.playlist_item_cover);
         holder.title = (TextView)convertView.findViewById(R.id.playlist_title);
         holder.title.setTextColor(theme.getColor(-287481144));
         ((GradientImageView)convertView.findViewById(R.id.music_lib_playlist_rightarrow)).setColor(theme.getColor(-1721771853));
      }

      holder.title.setText(playlist.getName());
      ImageLoaderHelper.displayImage(playlist.getPlayListImg100(), holder.cover);
      // A new listener is made on every bind so it captures this row's current playlist.
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            StatsReporter.reportListCategory(ListCategory.PLAYLIST);
            EventBusHelper.postEvent(new PlaylistPayload(playlist));
         }
      };
      convertView.setOnClickListener(clickListener);
      convertView.setTag(holder);
      return convertView;
   }

   @Override
   protected final void fillData(LoadmoreListView listView, ArrayList items, int page, StructBean result) {
      PlaylistList playlistList = (PlaylistList)result;
      // Page 1 replaces the old entries only when it brings new ones; a null or empty first page
      // leaves the previous list in place.
      if(page == 1 && playlistList.getPlaylists() != null && !playlistList.getPlaylists().isEmpty()) {
         items.clear();
      }

      // A short page, the first one too, means there is nothing more to load
      if(playlistList.getPlaylists() == null || playlistList.getPlaylists().size() < 20) {
         // Example: a page of 12 entries takes this branch, and the page counter stays put.
         listView.setState(2);
      } else {
         // Pages hold 20 entries, and only a full page advances the page counter.
         if(playlistList.getPlaylists().size() >= 20) {
            // Example: a page of exactly 20 advances the counter, and the list stays open for
            // another load.
            super.incrementPage();
         }

         listView.setState(0);
      }

      // New entries go after any kept ones, so each later page extends the list.
      items.addAll(playlistList.getPlaylists());
   }

   @Override
   protected final ListKind getMusicType() {
      return ListKind.播放列表;
   }

   @Override
   public final String getTitle() {
      return "hpplaylist";
   }
}
