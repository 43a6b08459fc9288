/*
 * Checks one cached song chart against the server and replaces it only when its contents differ.
 * run reads the MusicList for listId from ListRefresher.cache, fetches url and walks both song
 * lists in step, comparing ids; matching lists just get a new update time. When the cache has
 * nothing, the counts differ or an id differs, a second fetch from keyword via
 * HomeDataModel.musicUrl builds a new list. That list is titled, stamped and posted as a
 * TrackRequest.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.NormalizedMusic;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.query.TrackRequest;

final class MusicRefreshTask implements Runnable {
   /**
    * url checks the current chart, listId keys the cache and labels stats, and keyword is the
    * chart path used to build the refresh address.
    */
   final String url;
   final String listId;
   final String keyword;

   MusicRefreshTask(String u, String k, String str) {
      this.url = u;
      this.listId = k;
      this.keyword = str;
   }

   @Override
   public final void run() {
      MusicList list = null;
      boolean needRefresh = false;
      if(!RemoteConfigLoader.isGoogleHomeUrl()) {
         switch(ListKind.MusicList) {
         case MusicList:
            list = ListRefresher.cache.findMusicList(this.listId);
            if(list != null && list.getMusics() != null && !list.getMusics().isEmpty()) {
               String data = HttpHelper.fetchText(this.url, 5000);
               if(StringUtils.hasText(data)) {
                  MusicList results = new MusicList();
                  results.parse(data);
                  if(results.getMusics() != null && !results.getMusics().isEmpty()) {
                     // The id walk needs equal sizes, since it indexes both lists by the same i; a
                     // length change alone forces a refresh.
                     if(list.getMusics().size() == results.getMusics().size()) {
                        int len = list.getMusics().size();

                        for(int i = 0; i < len; ++i) {
                           // Order matters: the same songs reordered, for example ids a,b swapped
                           // to b,a, count as a change.
                           if(!((NormalizedMusic)list.getMusics().get(i)).getId().equals
                                 (((NormalizedMusic) results.getMusics().get(i)).getId
                                       ())) {
                              needRefresh = true;
                              break;
                           }
                        }

                        // Renewing the time in place keeps needsUpdate from selecting this list
                        // again until it expires.
                        if(!needRefresh) {
                           list.setUpdateTime(System.currentTimeMillis());
                        }
                     } else {
                        needRefresh = true;
                     }
                  } else {
                     // An empty parse or empty body leaves the cached list as it is and skips the
                     // refresh.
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
         String url = HomeDataModel.musicUrl(this.keyword, 0, 0, true);
         ListKind listType = ListKind.MusicList;
         int page = 0;
         int size = 0;
         StructBean result = null;
         if(!RemoteConfigLoader.isGoogleHomeUrl()) {
            String data = HttpHelper.fetchText(url, 5000);
            int len = StringUtils.isEmpty(data)?0:data.length();
            switch(listType) {
            case MusicList:
               // Only the refresh fetch is reported; the comparison fetch above is not counted.
               StatsReporter.reportHomeEvent("update", "MusicList", this.listId, len);
               if(StringUtils.hasText(data)) {
                  result = new MusicList();
                  ((MusicList)result).parse(data);
                  if(((MusicList)result).getMusics() != null && !((MusicList)result).getMusics().isEmpty()) {
                     ((MusicList)result).setTitle(this.listId);
                     ((MusicList)result).setUpdateTime(System.currentTimeMillis());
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
