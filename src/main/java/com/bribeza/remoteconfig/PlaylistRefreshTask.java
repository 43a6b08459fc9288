/*
 * Keeps one cached genre playlist list current. run fetches url and compares each playlist id with
 * the list cached under listId in ListRefresher.cache; an identical result only renews the cached
 * update time. A missing cached list, a size change or any differing id triggers a refetch from
 * keyword via HomeDataModel.playlistUrl. A non-empty result is titled with listId, stamped and
 * posted as a TrackRequest. listId is a title from ChartCatalog.genreTitles, the same key
 * requestPage matches against.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.NormalizedPlaylist;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.query.TrackRequest;

final class PlaylistRefreshTask implements Runnable {
   final String url;
   final String listId;
   final String keyword;

   PlaylistRefreshTask(String u, String k, String str) {
      this.url = u;
      this.listId = k;
      this.keyword = str;
   }

   @Override
   public final void run() {
      PlaylistList list = null;
      boolean needRefresh = false;
      if(!RemoteConfigLoader.isGoogleHomeUrl()) {
         switch(ListKind.播放列表) {
         case 播放列表:
            list = ListRefresher.cache.findPlaylist(this.listId);
            // Anything but a non-empty cached list skips the comparison and refreshes directly.
            if(list != null && list.getPlaylists() != null && !list.getPlaylists().isEmpty()) {
               String data = HttpHelper.fetchText(this.url, 5000);
               if(StringUtils.hasText(data)) {
                  PlaylistList results = new PlaylistList();
                  results.parse(data);
                  if(results.getPlaylists() != null && !results.getPlaylists().isEmpty()) {
                     // For example, 8 cached playlists against 8 fetched ones go to the id walk,
                     // while 8 against 9 refresh at once.
                     if(list.getPlaylists().size() == results.getPlaylists().size()) {
                        int len = list.getPlaylists().size();

                        // The first mismatching id ends the walk, since one difference is enough
                        // to refetch.
                        for(int i = 0; i < len; ++i) {
                           if(!((NormalizedPlaylist)list.getPlaylists().get(i)).getId().equals
                                 (((NormalizedPlaylist) results.getPlaylists().get(i)).getId
                                       ())) {
                              needRefresh = true;
                              break;
                           }
                        }

                        // Renewing the time marks the list fresh for isExpired without replacing
                        // it.
                        if(!needRefresh) {
                           list.setUpdateTime(System.currentTimeMillis());
                        }
                     } else {
                        needRefresh = true;
                     }
                  } else {
                     // No usable data from the check means no refresh; the cache keeps its older
                     // list.
                     needRefresh = false;
                  }
               } else {
                  needRefresh = false;
               }
            } else {
               needRefresh = true;
            }
         }
      }

      if(needRefresh) {
         String url = HomeDataModel.playlistUrl(this.keyword, 0, 0, true);
         ListKind listType = ListKind.播放列表;
         int page = 0;
         int size = 0;
         StructBean result = null;
         if(!RemoteConfigLoader.isGoogleHomeUrl()) {
            String data = HttpHelper.fetchText(url, 5000);
            int len = StringUtils.isEmpty(data)?0:data.length();
            switch(listType) {
            case 播放列表:
               // Reports the body length, 0 when empty, under the listId label before any parsing.
               StatsReporter.reportHomeEvent("update", "播放列表", this.listId, len);
               if(StringUtils.hasText(data)) {
                  result = new PlaylistList();
                  ((PlaylistList)result).parse(data);
                  // A refetch that yields an empty list posts nothing.
                  if(((PlaylistList)result).getPlaylists() != null && !((PlaylistList)result).getPlaylists().isEmpty
                        ()) {
                     ((PlaylistList)result).setTitle(this.listId);
                     ((PlaylistList)result).setUpdateTime(System.currentTimeMillis());
                     if(page == 0 && size == 0) {
                        EventBusHelper.postEventQuietly(new TrackRequest(result));
                     }
                  }
               }

               if(page > 0 && size > 0) {
                  EventBusHelper.postEventQuietly(new SongSearchRequest(result, listType, this.listId, page));
               }
            }
         }
      }

   }
}
