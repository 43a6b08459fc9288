package com.bribeza.music.model.chart;

/**
 * Names the song charts in the same order as ChartCatalog's 19-entry songChartTitles,
 * songChartPaths and songChartIcons arrays.
 */
public enum SongChartName {
   DayTopSongs,
   WeekTopSongs,
   MonthTopSongs,
   BollywoodRomanceTop,
   BollywoodPartyTop,
   FreshHits,
   IndipopTop,
   HitSongs,
   BollywoodTop,
   GaanaWeeklyTop,
   iTunesIndia,
   HindiRetroTop,
   PunjabiTop,
   TamilTop,
   TeluguTop,
   MalayalamTop,
   KannadaTop,
   BengaliTop,
   BhojpuriTop;
}
