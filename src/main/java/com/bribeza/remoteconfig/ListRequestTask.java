/*
 * Fetches one page or a full copy of a chart list and publishes the parsed result on the event
 * bus. run downloads url, reports the response length and parses the body into the list class
 * matching listType. A non-empty parse is titled with listId and stamped with the current time. A
 * full request, with page and size both 0, is posted as a TrackRequest, while a paged request,
 * with both positive, is posted as a SongSearchRequest. Other page and size pairs post nothing.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.query.TrackRequest;

final class ListRequestTask implements Runnable {
   /**
    * listType picks the parser; listId is both the title given to the result and the stats label.
    */
   final ListKind listType;
   final String url;
   final String listId;
   /**
    * page and size come straight from the SongQueueEvent via requestPage and select which event is
    * posted.
    */
   final int page;
   final int size;

   ListRequestTask(ListKind type, String u, String key, int p, int s) {
      this.listType = type;
      this.url = u;
      this.listId = key;
      this.page = p;
      this.size = s;
   }

   @Override
   public final void run() {
      StructBean result = null;
      // When isGoogleHomeUrl is true, nothing is fetched or posted.
      if(!RemoteConfigLoader.isGoogleHomeUrl()) {
         String data = HttpHelper.fetchText(this.url, 5000);
         // len is 0 for a null or empty body, so the stats call below still records failed
         // fetches.
         int len = StringUtils.isEmpty(data)?0:data.length();
         switch(this.listType) {
         case 播放列表:
            StatsReporter.reportHomeEvent("update", "播放列表", this.listId, len);
            if(StringUtils.hasText(data)) {
               result = new PlaylistList();
               ((PlaylistList)result).parse(data);
               // An empty parse keeps result non-null but untitled and unstamped, and no
               // TrackRequest is posted for it.
               if(((PlaylistList)result).getPlaylists() != null && !((PlaylistList)result).getPlaylists().isEmpty
                     ()) {
                  ((PlaylistList)result).setTitle(this.listId);
                  ((PlaylistList)result).setUpdateTime(System.currentTimeMillis());
                  if(this.page == 0 && this.size == 0) {
                     EventBusHelper.postEventQuietly(new TrackRequest(result));
                  }
               }
            }

            // This check sits outside the data check, so a paged request always posts: result is
            // null when the body was empty, and an unstamped empty list when parsing found
            // nothing.
            if(this.page > 0 && this.size > 0) {
               EventBusHelper.postEventQuietly(new SongSearchRequest(result, this.listType, this.listId, this.page));
            }
            break;
         // The album, music and keyword cases repeat the playlist flow with their own list class
         // and item getter.
         case 专辑:
            StatsReporter.reportHomeEvent("update", "AlbumList", this.listId, len);
            if(StringUtils.hasText(data)) {
               result = new AlbumList();
               ((AlbumList)result).parse(data);
               if(((AlbumList)result).getAlbums() != null && !((AlbumList)result).getAlbums().isEmpty()) {
                  ((AlbumList)result).setTitle(this.listId);
                  ((AlbumList)result).setUpdateTime(System.currentTimeMillis());
                  if(this.page == 0 && this.size == 0) {
                     EventBusHelper.postEventQuietly(new TrackRequest(result));
                  }
               }
            }

            if(this.page > 0 && this.size > 0) {
               EventBusHelper.postEventQuietly(new SongSearchRequest(result, this.listType, this.listId, this.page));
            }
            break;
         case MusicList:
            StatsReporter.reportHomeEvent("update", "MusicList", this.listId, len);
            if(StringUtils.hasText(data)) {
               result = new MusicList();
               ((MusicList)result).parse(data);
               if(((MusicList)result).getMusics() != null && !((MusicList)result).getMusics().isEmpty()) {
                  ((MusicList)result).setTitle(this.listId);
                  ((MusicList)result).setUpdateTime(System.currentTimeMillis());
                  if(this.page == 0 && this.size == 0) {
                     EventBusHelper.postEventQuietly(new TrackRequest(result));
                  }
               }
            }

            if(this.page > 0 && this.size > 0) {
               EventBusHelper.postEventQuietly(new SongSearchRequest(result, this.listType, this.listId, this.page));
            }
            break;
         case KeywordList:
            StatsReporter.reportHomeEvent("update", "KeywordList", this.listId, len);
            if(StringUtils.hasText(data)) {
               result = new KeywordList();
               ((KeywordList)result).parse(data);
               if(((KeywordList)result).getKeywords() != null && !((KeywordList)result).getKeywords().isEmpty
                     ()) {
                  ((KeywordList)result).setTitle(this.listId);
                  ((KeywordList)result).setUpdateTime(System.currentTimeMillis());
                  if(this.page == 0 && this.size == 0) {
                     EventBusHelper.postEventQuietly(new TrackRequest(result));
                  }
               }
            }

            if(this.page > 0 && this.size > 0) {
               EventBusHelper.postEventQuietly(new SongSearchRequest(result, this.listType, this.listId, this.page));
            }
         }

      }
   }
}
