/*
 * Song tab of the search: rows come from ItemViews.createSongView and are coloured from a
 * SongStyle that onThemeChanged fills from the current theme. Pages are requested with
 * SearchType.SONG_EXACT. Because the base class checks for this type, it also adds the album and
 * artist headers and fills them from showResults.
 */
package com.bribeza.framework.widget.search;

import android.view.View;

import com.tool.theme.Theme;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.homepage.ItemViews;
import com.bribeza.framework.widget.homepage.SongItemView;
import com.bribeza.framework.widget.homepage.SongStyle;
import com.bribeza.music.network.event.CategoryEvent;
import com.bribeza.music.SearchType;
import com.bribeza.music.model.chart.item.Music;

public final class SongResultFragment extends SearchResultFragment {
    /**
     * One style object is shared by every row; its fields are overwritten in place on each theme
     * change.
     */
    private SongStyle style;

    @Override
    public final void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);

        // Created on the first theme change and reused after that, so rows keep a reference that
        // stays current.
        if (style == null) {
            style = new SongStyle();
        }

        style.backgroundColor = theme.getColor(-2001250593);
        style.titleColor = theme.getColor(-287481144);
        style.subtitleColor = theme.getColor(-1330560679);
        style.countBackgroundColor = theme.getColor(774951919);
        style.countTextColor = theme.getColor(-1600639573);
        style.descColor = theme.getColor(-1330560679);
        style.nameColor = theme.getColor(-287481144);
        style.rankColor = theme.getColor(-1330560679);
        style.dividerColor = theme.getColor(1030992334);
        style.accentColor = theme.getColor(-1512708707);
        style.headerTitleColor = theme.getColor(-138717266);
        style.headerBackgroundColor = theme.getColor(-287737753);
        style.separatorColor = theme.getColor(-529768076);

        // Redraws the visible rows, which calls bindView again and applies the updated style.
        listView.invalidateViews();
    }

    @Override
    protected final View bindView(int position, View convertView) {
        Music music = (Music) getItem(position);
        // convertView is passed on so createSongView can reuse a recycled row.
        SongItemView songView = ItemViews.createSongView(getActivity(), music, convertView, position, false);
        songView.applyTheme(style);
        return songView;
    }

    @Override
    protected final void loadPage(String searchText, int page) {
        EventBusHelper.postEvent(new CategoryEvent(SearchType.SONG_EXACT, searchText, page));
    }
}
