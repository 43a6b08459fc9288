package com.bribeza.music.model.chart;

/**
 * Names the genre filters in the same order as ChartCatalog's 24-entry genreTitles and genrePaths
 * arrays.
 */
public enum ChartFilter {
   Hindi,
   Tamil,
   Telugu,
   Punjabi,
   Bhojpuri,
   Marathi,
   Gujarati,
   Bengali,
   Kannada,
   Malayalam,
   Romance,
   Stars,
   Party,
   Pop,
   Festivals,
   CatchUpHindi,
   Devotional,
   OldIsGold,
   Ghazal,
   Sufi,
   HipHop,
   Workout,
   Kids,
   Featured;
}
