/*
 * Revalidates one cached album chart and refetches it when it has changed. run looks up the list
 * for listId in ListRefresher.cache; if it holds albums, it fetches url and compares album ids
 * position by position, and an identical result only renews the cached update time. A missing or
 * empty cached list, a different count or any differing id sets needRefresh. A fresh list is then
 * fetched from keyword through HomeDataModel.albumUrl, titled, stamped and posted as a
 * TrackRequest. ListRefresher.start must have set the cache before run.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.NormalizedAlbum;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.query.TrackRequest;

final class AlbumRefreshTask implements Runnable {
   /**
    * url is the prebuilt check address, listId is the cache key and stats label, and keyword is
    * the chart path rebuilt into the refresh address.
    */
   final String url;
   final String listId;
   final String keyword;

   AlbumRefreshTask(String u, String k, String str) {
      this.url = u;
      this.listId = k;
      this.keyword = str;
   }

   @Override
   public final void run() {
      AlbumList list = null;
      boolean needRefresh = false;
      if(!RemoteConfigLoader.isGoogleHomeUrl()) {
         switch(ListKind.专辑) {
         case 专辑:
            list = ListRefresher.cache.findAlbumList(this.listId);
            // Only a non-empty cached list is worth comparing; anything else goes straight to the
            // refresh below.
            if(list != null && list.getAlbums() != null && !list.getAlbums().isEmpty()) {
               String data = HttpHelper.fetchText(this.url, 5000);
               if(StringUtils.hasText(data)) {
                  AlbumList results = new AlbumList();
                  results.parse(data);
                  if(results.getAlbums() != null && !results.getAlbums().isEmpty()) {
                     // Counts must match before the index-wise comparison; for example, 10 cached
                     // against 12 fetched albums refreshes without comparing ids.
                     if(list.getAlbums().size() == results.getAlbums().size()) {
                        needRefresh = false;
                        int len = list.getAlbums().size();

                        for(int i = 0; i < len; ++i) {
                           if(!((NormalizedAlbum)list.getAlbums().get(i)).getId().equals
                                 (((NormalizedAlbum) results.getAlbums().get(i)).getId())) {
                              needRefresh = true;
                              break;
                           }
                        }

                        // Same ids in the same order means the cache stays, but its update time is
                        // renewed, so needsUpdate treats it as fresh again.
                        if(!needRefresh) {
                           list.setUpdateTime(System.currentTimeMillis());
                        }
                     } else {
                        needRefresh = true;
                     }
                  } else {
                     // An empty parsed list or a failed fetch leaves the cache untouched rather
                     // than replacing it with nothing.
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
         String url = HomeDataModel.albumUrl(this.keyword, 0, 0, true);
         ListKind listType = ListKind.专辑;
         int page = 0;
         int size = 0;
         StructBean result = null;
         if(!RemoteConfigLoader.isGoogleHomeUrl()) {
            String data = HttpHelper.fetchText(url, 5000);
            int len = StringUtils.isEmpty(data)?0:data.length();
            switch(listType) {
            case 专辑:
               StatsReporter.reportHomeEvent("update", "AlbumList", this.listId, len);
               if(StringUtils.hasText(data)) {
                  result = new AlbumList();
                  ((AlbumList)result).parse(data);
                  if(((AlbumList)result).getAlbums() != null && !((AlbumList)result).getAlbums().isEmpty()) {
                     ((AlbumList)result).setTitle(this.listId);
                     ((AlbumList)result).setUpdateTime(System.currentTimeMillis());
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
