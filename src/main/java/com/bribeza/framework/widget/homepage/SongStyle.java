package com.bribeza.framework.widget.homepage;

/**
 * The theme colours of the song list views: filled by SongResultFragment and MusicListFragment on
 * each theme change, read by MusicListHeaderView, SectionHeaderView, SongItemView and
 * HomepageAdapter.
 */
public final class SongStyle {
    /** List header background. */
    public int backgroundColor;
    /** Titles of songs, headers and rows. */
    public int titleColor;
    /** Second line of a song row. */
    public int subtitleColor;
    /** Song count badge of a list header. */
    public int countBackgroundColor;
    public int countTextColor;
    /** Description line of a list header. */
    public int descColor;
    public int nameColor;
    /** Rank number of a song row. */
    public int rankColor;
    public int dividerColor;
    /** Section header: accent bar, title and background. */
    public int accentColor;
    public int headerTitleColor;
    public int headerBackgroundColor;
    public int separatorColor;
}
