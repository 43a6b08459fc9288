/*
 * Names the 29 album charts, position for position with the entries of ChartCatalog's
 * albumChartTitles and albumChartPaths arrays.
 */
package com.bribeza.music.model.chart;

public enum AlbumChartName {
   DayTopAlbums,
   WeeklyTopAlbums,
   MonthTopAlbums,
   NewReleases,
   Hindi,
   Punjabi,
   Telugu,
   Bhojpuri,
   Tamil,
   English,
   Marathi,
   Bengali,
   Kannada,
   Gujarati,
   Malayalam,
   Bollywood,
   Romantic,
   HindiFilm,
   Dance,
   Devotional,
   Pop,
   Indipop,
   Ghazal,
   Instrmental,
   Classical,
   Sufi,
   Folk,
   Regional,
   WorldMusic;
}
