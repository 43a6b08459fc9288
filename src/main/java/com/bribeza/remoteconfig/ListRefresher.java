/*
 * Coordinates refreshing of the home chart lists held in a shared HomeDataModel. start stores the
 * model in the static cache read by the refresh tasks and schedules a single StartupRefreshTask.
 * That task calls needsUpdate to pick stale lists and calls reset when it finishes, so start can
 * schedule again. requestPage turns a SongQueueEvent into a request URL by matching a title to its
 * chart path and hands it to a ListRequestTask. isExpired decides staleness from a stored interval
 * and the network type.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ChartCatalog;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.network.event.SongQueueEvent;

public class ListRefresher {
   /**
    * Guarded by the class lock in start; it stays true from scheduling until StartupRefreshTask
    * calls reset.
    */
   static boolean scheduled = false;
   /**
    * Shared with the refresh tasks, which read it through ListRefresher.cache; it is null until
    * start runs.
    */
   static HomeDataModel cache = null;

   public static void start(HomeDataModel dataCache) {
      // The cache is replaced on every call, even when a startup refresh is already pending.
      cache = dataCache;
      synchronized(ListRefresher.class) {
         if(!scheduled) {
            scheduled = true;
            TaskScheduler.schedule(0, new StartupRefreshTask(), 120000L);
         }

      }
   }

   public static void requestPage(SongQueueEvent event) {
      String chartPath = null;
      String musicType = (String)event.obj;
      // what is used as an ordinal of ListKind, so it must lie within ListKind.values(); a
      // value out of range throws ArrayIndexOutOfBoundsException.
      ListKind type = ListKind.values()[event.what];
      int page = event.arg1;
      int size = event.position;
      switch(type) {
      case 播放列表:
         // Titles and paths are parallel arrays, and the lookup runs only when their lengths
         // agree, so the title at index i maps to the path at index i. No match leaves chartPath
         // null.
         if(!StringUtils.isEmpty(musicType) && StringUtils.hasText(musicType) && ChartCatalog.genrePaths
               .length == ChartCatalog.genreTitles.length) {
            for(int i = 0; i < ChartCatalog.genrePaths.length; ++i) {
               if(musicType.equals(ChartCatalog.genreTitles[i])) {
                  chartPath = ChartCatalog.genrePaths[i];
                  break;
               }
            }
         }

         if(!StringUtils.isEmpty(chartPath)) {
            chartPath = HomeDataModel.playlistUrl(chartPath, page, size, true);
         } else {
            chartPath = null;
         }
         break;
      case 专辑:
         if(!StringUtils.isEmpty(musicType) && StringUtils.hasText(musicType) && ChartCatalog.albumChartPaths
               .length == ChartCatalog.albumChartTitles.length) {
            for(int i = 0; i < ChartCatalog.albumChartPaths.length; ++i) {
               if(musicType.equals(ChartCatalog.albumChartTitles[i])) {
                  chartPath = ChartCatalog.albumChartPaths[i];
                  break;
               }
            }
         }

         if(!StringUtils.isEmpty(chartPath)) {
            chartPath = HomeDataModel.albumUrl(chartPath, page, size, true);
         } else {
            chartPath = null;
         }
         break;
      case MusicList:
         if(!StringUtils.isEmpty(musicType) && StringUtils.hasText(musicType) && ChartCatalog.songChartPaths
               .length == ChartCatalog.songChartTitles.length) {
            for(int i = 0; i < ChartCatalog.songChartPaths.length; ++i) {
               if(musicType.equals(ChartCatalog.songChartTitles[i])) {
                  chartPath = ChartCatalog.songChartPaths[i];
                  break;
               }
            }
         }

         if(!StringUtils.isEmpty(chartPath)) {
            chartPath = HomeDataModel.musicUrl(chartPath, page, size, true);
         } else {
            chartPath = null;
         }
         break;
      case KeywordList:
         if(!StringUtils.isEmpty(musicType) && StringUtils.hasText(musicType) && ChartCatalog.defaultLists
               .length == ChartCatalog.defaultTabs.length) {
            for(int i = 0; i < ChartCatalog.defaultLists.length; ++i) {
               if(musicType.equals(ChartCatalog.defaultTabs[i])) {
                  chartPath = ChartCatalog.defaultLists[i];
                  break;
               }
            }
         }

         if(!StringUtils.isEmpty(chartPath)) {
            chartPath = HomeDataModel.keywordUrl(chartPath);
         } else {
            chartPath = null;
         }
      }

      String url;
      // Paging parameters are appended only when both are positive; for example, page 2 and size
      // 20 give chartPath followed by "&_page=2&_size=20". Otherwise the URL is the chart path as
      // built, which is null when no title matched.
      if(StringUtils.hasText(chartPath) && page > 0 && size > 0) {
         url = StringUtils.concat(new String[]{chartPath, "&_page=", String.valueOf(page), "&_size=", String
               .valueOf(size)});
      } else {
         url = chartPath;
      }

      // The request task is scheduled even when url is null.
      TaskScheduler.schedule(0, new ListRequestTask(type, url, musicType, page, size));
   }

   /**
    * Only clears the flag; it does not cancel anything already scheduled.
    */
   public static void reset() {
      scheduled = false;
   }

   private static boolean isExpired(long updateTime) {
      // A stored interval of zero or below falls back to 3600000 ms, one hour.
      long expiredTime = FlagStore.readLong("dedb744d31fe6fd1b4f938a4bc4be7b7");
      if(expiredTime <= 0L) {
         expiredTime = 3600000L;
      }

      long currentTime = System.currentTimeMillis();
      boolean expired = false;
      // With the default hour, a list updated 40 minutes ago is fresh when not on mobile but
      // expired on mobile, since 2400000 exceeds 1800000.
      if(currentTime - updateTime > expiredTime) {
         expired = true;
      } else if(NetworkStatus.isMobile() && currentTime - updateTime > expiredTime / 2L) {
         // on a mobile connection the lists expire after half the time
         expired = true;
      }

      return expired;
   }

   /**
    * Returns true when the cache holds no non-empty list for key, so missing lists are always
    * fetched; otherwise it returns isExpired on that list's update time. Kinds other than the four
    * handled return false.
    */
   static boolean needsUpdate(ListKind kind, String key) {
      boolean result = true;
      switch(kind) {
      case 播放列表:
         PlaylistList playlistList = cache.findPlaylist(key);
         if(playlistList != null && playlistList.getPlaylists() != null && !playlistList.getPlaylists().isEmpty()) {
            result = isExpired(playlistList.getUpdateTime());
         }
         break;
      case 专辑:
         AlbumList albumList = cache.findAlbumList(key);
         if(albumList != null && albumList.getAlbums() != null && !albumList.getAlbums().isEmpty()) {
            result = isExpired(albumList.getUpdateTime());
         }
         break;
      case MusicList:
         MusicList musicList = cache.findMusicList(key);
         if(musicList != null && musicList.getMusics() != null && !musicList.getMusics().isEmpty()) {
            result = isExpired(musicList.getUpdateTime());
         }
         break;
      case KeywordList:
         KeywordList keywordList = cache.findKeyword(key);
         if(keywordList != null && keywordList.getKeywords() != null && !keywordList.getKeywords().isEmpty()) {
            result = isExpired(keywordList.getUpdateTime());
         }
         break;
      default:
         result = false;
      }

      return result;
   }
}
