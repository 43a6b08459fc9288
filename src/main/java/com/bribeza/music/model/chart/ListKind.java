package com.bribeza.music.model.chart;

/**
 * Four constants naming kinds of list; the declared order fixes each constant's ordinal.
 */
public enum ListKind {

   专辑,
   MusicList,
   播放列表,
   KeywordList;
}
