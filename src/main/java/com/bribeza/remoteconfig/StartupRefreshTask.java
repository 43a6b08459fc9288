/*
 * Scans every home chart after startup and schedules a refresh task for each list that
 * ListRefresher.needsUpdate reports as stale or missing. It runs only on Wi-Fi and when
 * isGoogleHomeUrl is false. It goes through album charts, song charts, genre playlists and keyword
 * sections in that order, sleeping 200 ms after each scheduled task to spread the fetches. In
 * every case it ends with ListRefresher.reset, so a later start can schedule again.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.AlbumChartName;
import com.bribeza.music.model.chart.ChartCatalog;
import com.bribeza.music.model.chart.ChartFilter;
import com.bribeza.music.model.chart.ChartSection;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.SongChartName;

final class StartupRefreshTask implements Runnable {
   @Override
   public final void run() {
      if(NetworkStatus.isWifi() && !RemoteConfigLoader.isGoogleHomeUrl()) {
         try {
            for(AlbumChartName albumChart : AlbumChartName.values()) {
               // Enum ordinals index the ChartCatalog path arrays, so each enum must not have more
               // constants than its array has entries.
               String path = ChartCatalog.albumChartPaths[albumChart.ordinal()];
               String url = HomeDataModel.albumUrl(path, 0, 0, false);
               String key = HomeDataModel.keyOf(albumChart);
               if(ListRefresher.needsUpdate(ListKind.专辑, key)) {
                  TaskScheduler.schedule(0, new AlbumRefreshTask(url, key, path));
                  Thread.sleep(200L);
               }
            }

            for(SongChartName songChart : SongChartName.values()) {
               String path = ChartCatalog.songChartPaths[songChart.ordinal()];
               String url = HomeDataModel.musicUrl(path, 0, 0, false);
               String key = HomeDataModel.keyOf(songChart);
               if(ListRefresher.needsUpdate(ListKind.MusicList, key)) {
                  TaskScheduler.schedule(0, new MusicRefreshTask(url, key, path));
                  Thread.sleep(200L);
               }
            }

            for(ChartFilter filter : ChartFilter.values()) {
               String path = ChartCatalog.genrePaths[filter.ordinal()];
               String url = HomeDataModel.playlistUrl(path, 0, 0, false);
               // Genre playlists are keyed by title rather than by HomeDataModel.keyOf, matching
               // the title lookup in requestPage.
               String key = ChartCatalog.genreTitles[filter.ordinal()];
               if(ListRefresher.needsUpdate(ListKind.播放列表, key)) {
                  TaskScheduler.schedule(0, new PlaylistRefreshTask(url, key, path));
                  Thread.sleep(200L);
               }
            }

            for(ChartSection section : ChartSection.values()) {
               String path = ChartCatalog.defaultLists[section.ordinal()];
               String url = HomeDataModel.keywordUrl(path);
               String key = HomeDataModel.keyOf(section);
               if(ListRefresher.needsUpdate(ListKind.KeywordList, key)) {
                  TaskScheduler.schedule(0, new KeywordRefreshTask(url, key, path));
                  Thread.sleep(200L);
               }
            }

            // The timestamp is written only after all four loops finish without throwing.
            FlagStore.setLong("0eb09c5ff1e28129ea71659dd95f5694", System.currentTimeMillis());
         } catch (Throwable e) {
            // Any Throwable, including an InterruptedException from sleep, stops the scan here and
            // skips the timestamp.
            ExceptionUtils.checkRuntimeCause(e);
         }

         ListRefresher.reset();
      } else {
         ListRefresher.reset();
      }

   }
}
