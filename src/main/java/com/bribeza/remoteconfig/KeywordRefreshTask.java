/*
 * Refetches one keyword list unconditionally and publishes it. Unlike the album, music and
 * playlist tasks, run does no comparison with the cache: needRefresh is set whenever
 * isGoogleHomeUrl is false. The list is fetched from keyword via HomeDataModel.keywordUrl, and a
 * non-empty parse is titled with listId, stamped and posted as a TrackRequest.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.query.TrackRequest;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;

final class KeywordRefreshTask implements Runnable {
   final String url;
   final String listId;
   final String keyword;

   KeywordRefreshTask(String u, String k, String str) {
      this.url = u;
      this.listId = k;
      this.keyword = str;
   }

   @Override
   public final void run() {
      boolean needRefresh = false;
      if(!RemoteConfigLoader.isGoogleHomeUrl()) {
         switch(ListKind.KeywordList) {
         case KeywordList:
            needRefresh = true;
         }
      }

      if(needRefresh) {
         // The stored url field is not read here; the address is rebuilt from keyword.
         String url = HomeDataModel.keywordUrl(this.keyword);
         ListKind listType = ListKind.KeywordList;
         int page = 0;
         int size = 0;
         StructBean result = null;
         if(!RemoteConfigLoader.isGoogleHomeUrl()) {
            String data = HttpHelper.fetchText(url, 5000);
            int len = StringUtils.isEmpty(data)?0:data.length();
            switch(listType) {
            case KeywordList:
               // The response length, 0 for a null or empty body, is reported before parsing, so
               // failed fetches are counted too.
               StatsReporter.reportHomeEvent("update", "KeywordList", this.listId, len);
               if(StringUtils.hasText(data)) {
                  result = new KeywordList();
                  ((KeywordList)result).parse(data);
                  // Only a non-empty list is titled, stamped and posted; an empty parse is
                  // dropped.
                  if(((KeywordList)result).getKeywords() != null && !((KeywordList)result).getKeywords().isEmpty
                        ()) {
                     ((KeywordList)result).setTitle(this.listId);
                     ((KeywordList)result).setUpdateTime(System.currentTimeMillis());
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
