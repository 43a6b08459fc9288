/*
 * Holds the fixed tables of chart titles, relative paths and icons, plus four collections of chart
 * lists filled through add. For each chart kind the title and path arrays line up by index: 29
 * album entries, 19 song entries and 24 genre entries. The constructor creates all four
 * collections, so each field is non-null after construction. The add overloads are synchronized on
 * the catalog and append through getItems() of the matching collection, while the getters call
 * getItems() without taking that lock.
 */
package com.bribeza.music.model.chart;

import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.AlbumListData;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.model.chart.item.KeywordListData;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.MusicListData;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.model.chart.item.PlaylistListData;

import java.util.ArrayList;

public final class ChartCatalog {

   /**
    * Holds only three icons, for the daily, weekly and monthly album charts, so any index above 2
    * that is valid for albumChartTitles throws ArrayIndexOutOfBoundsException here.
    */
   public static final int[] albumChartIcons = new int[]{R.drawable.chart_daily_top_albums, R.drawable.chart_weekly_top_albums, R.drawable.chart_monthly_top_albums};
   /**
    * Index-aligned with albumChartPaths and AlbumChartName; for example index 3, "Latest", pairs
    * with lists/index_new_release and the NewReleases constant.
    */
   public static final String[] albumChartTitles = new String[]{"Daily Top-Albums", "Weekly Top-Albums", "Monthly Top-Albums", "Latest", "Hindi", "Punjabi", "Telugu", "Bhojpuri", "Tamil", "English", "Marathi", "Bengali", "Kannada", "Gujarati", "Malayalam", "Bollywood", "Romantic", "Hindi Film", "Dance", "Devotional", "Pop", "Indipop", "Ghazal", "Instrmental", "Classical", "Sufi", "Folk", "Regional", "World Music"};
   /**
    * The first three entries sit under categories/album_rank, the next eleven language lists under
    * lists/, and the rest under categories/genres/lists/ with a _releasedate suffix.
    */
   public static final String[] albumChartPaths = new String[]{"categories/album_rank/lists/day_album_rank", "categories/album_rank/lists/week_album_rank", "categories/album_rank/lists/month_album_rank", "lists/index_new_release", "lists/hindi", "lists/punjabi", "lists/telugu", "lists/bhojpuri", "lists/tamil", "lists/english", "lists/marathi", "lists/bengali", "lists/kannada", "lists/gujarati", "lists/malayalam", "categories/genres/lists/bollywood_releasedate", "categories/genres/lists/romantic_releasedate", "categories/genres/lists/hindi-film_releasedate", "categories/genres/lists/dance_releasedate", "categories/genres/lists/devotional_releasedate", "categories/genres/lists/pop_releasedate", "categories/genres/lists/indipop_releasedate", "categories/genres/lists/ghazal_releasedate", "categories/genres/lists/instrumental_releasedate", "categories/genres/lists/classical_releasedate", "categories/genres/lists/sufi_releasedate", "categories/genres/lists/folk_releasedate", "categories/genres/lists/regional_releasedate", "categories/genres/lists/world-music_releasedate"};
   /**
    * One icon per song chart, so all three song arrays have 19 entries and share indexes with
    * SongChartName.
    */
   public static final int[] songChartIcons = new int[]{R.drawable.chart_daily_top_songs, R.drawable.chart_weekly_top_songs, R.drawable.chart_monthly_top_songs, R.drawable.topmusic_bollywood_romance_top, R.drawable.topmusic_bollywood_party_top, R.drawable.topmusic_fresh_hits, R.drawable.topmusic_indipop_top, R.drawable.topmusic_hit_songs, R.drawable.topmusic_bollywood_top, R.drawable.topmusic_gaana_weekly_top, R.drawable.topmusic_itunes_india, R.drawable.chart_hindi_retro_top, R.drawable.chart_punjabi_top, R.drawable.chart_tamil_top, R.drawable.chart_telugu_top, R.drawable.chart_malayalam_top, R.drawable.chart_kannada_top, R.drawable.chart_bengali_top, R.drawable.chart_bhojpuri_top};
   public static final String[] songChartTitles = new String[]{"Daily Top-Songs", "Weekly Top-Songs", "Monthly Top-Songs", "Bollywood Romance Top", "Bollywood Party Top", "Fresh Hits", "Indipop Top", "Hit Songs", "Bollywood Top", "Gaana Weekly Top", "iTunes India", "Hindi Retro Top", "Punjabi Top", "Tamil Top", "Telugu Top", "Malayalam Top", "Kannada Top", "Bengali Top", "Bhojpuri Top"};
   /**
    * Example of the alignment: index 7 is title "Hit Songs", path lists/hitSong and constant
    * HitSongs.
    */
   public static final String[] songChartPaths = new String[]{"categories/song_rank/lists/day_song_rank", "categories/song_rank/lists/week_song_rank", "categories/song_rank/lists/month_song_rank", "lists/bollywood_romance_top", "lists/bollywood_party_top", "lists/fresh_hits_top", "lists/indipop_top", "lists/hitSong", "lists/bollywood_top", "lists/gaana_top", "lists/itunes_top", "lists/hindi_retro_top", "lists/punjabi_top", "lists/tamil_top", "lists/telugu_top", "lists/malayalam_top", "lists/kannada_top", "lists/bengali_top", "lists/bhojpuri_top"};
   public static final String[] genreTitles = new String[]{"Hindi", "Tamil", "Telugu", "Punjabi", "Bhojpuri", "Marathi", "Gujarati", "Bengali", "Kannada", "Malayalam", "Romance", "Stars", "Party", "Pop", "Festivals", "Catch Up Hindi", "Devotional", "Old is Gold", "Ghazal", "Sufi", "Hip Hop", "Workout", "Kids", "Featured"};
   /**
    * The first ten paths are under categories/language, the next thirteen under categories/genre,
    * and the last, "Featured", maps to lists/hot_play_list. Spaces are stored already
    * percent-encoded as %20, as in catch%20up%20hindi.
    */
   public static final String[] genrePaths = new String[]{"categories/language/lists/hindi", "categories/language/lists/tamil", "categories/language/lists/telugu", "categories/language/lists/punjabi", "categories/language/lists/bhojpuri", "categories/language/lists/marathi", "categories/language/lists/gujarati", "categories/language/lists/bengali", "categories/language/lists/kannada", "categories/language/lists/malayalam", "categories/genre/lists/romance", "categories/genre/lists/stars", "categories/genre/lists/party", "categories/genre/lists/pop", "categories/genre/lists/festivals", "categories/genre/lists/catch%20up%20hindi", "categories/genre/lists/devotional", "categories/genre/lists/old%20is%20gold", "categories/genre/lists/ghazal", "categories/genre/lists/sufi", "categories/genre/lists/hip%20hop", "categories/genre/lists/workout", "categories/genre/lists/kids", "lists/hot_play_list"};
   /**
    * defaultTabs and defaultLists each hold the single entry "main", matching ChartSection's one
    * constant Main.
    */
   public static final String[] defaultTabs = new String[]{"main"};
   public static final String[] defaultLists = new String[]{"main"};
   /**
    * The null initialisers are replaced in the constructor, so these four holders are never null
    * once a catalog exists.
    */
   private AlbumListData albumCharts = null;
   private MusicListData latestCharts = null;
   private PlaylistListData songCharts = null;
   private KeywordListData genreCharts = null;


   public ChartCatalog() {
      this.albumCharts = new AlbumListData();
      this.latestCharts = new MusicListData();
      this.songCharts = new PlaylistListData();
      this.genreCharts = new KeywordListData();
   }

   /**
    * Returns the album list items as given by the holder; unlike add, this getter does not lock
    * the catalog.
    */
   public final ArrayList getAlbumLists() {
      return this.albumCharts.getItems();
   }

   public final ArrayList getMusicLists() {
      return this.latestCharts.getItems();
   }

   public final ArrayList getPlaylistLists() {
      return this.songCharts.getItems();
   }

   public final ArrayList getKeywordLists() {
      return this.genreCharts.getItems();
   }

   /**
    * The overload is chosen by the argument's static type. Each one returns the ArrayList add
    * result, and no duplicate check is made, so adding the same list twice stores it twice.
    */
   public final synchronized boolean add(AlbumList albumList) {
      return this.albumCharts.getItems().add(albumList);
   }

   public final synchronized boolean add(MusicList musicList) {
      return this.latestCharts.getItems().add(musicList);
   }

   public final synchronized boolean add(PlaylistList playlistList) {
      return this.songCharts.getItems().add(playlistList);
   }

   public final synchronized boolean add(KeywordList keywordList) {
      return this.genreCharts.getItems().add(keywordList);
   }

   /**
    * Returns the holder object itself rather than its item list, so the caller reaches the same
    * instance that add writes into.
    */
   public final AlbumListData getAlbumData() {
      return this.albumCharts;
   }

   public final MusicListData getMusicData() {
      return this.latestCharts;
   }

   public final PlaylistListData getPlaylistData() {
      return this.songCharts;
   }

   public final KeywordListData getKeywordData() {
      return this.genreCharts;
   }
}
