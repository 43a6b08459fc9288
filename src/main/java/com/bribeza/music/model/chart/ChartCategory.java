package com.bribeza.music.model.chart;

/**
 * Two category names; genrePaths likewise splits between categories/language and categories/genre
 * prefixes.
 */
public enum ChartCategory {
   Language,
   Genres;
}
