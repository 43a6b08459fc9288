package com.bribeza.music.model.chart;

/**
 * Single section constant, matching the lone "main" entry of ChartCatalog's defaultTabs and
 * defaultLists.
 */
public enum ChartSection {
   Main;
}
