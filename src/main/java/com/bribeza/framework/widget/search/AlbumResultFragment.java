/*
 * Search tab for exact album matches: each row shows the cover, singer and album title. Pages are
 * requested by posting a CategoryEvent with SearchType.ALBUM_EXACT, while SearchResultFragment
 * keeps the item list, the paging and the loading view.
 */
package com.bribeza.framework.widget.search;

import android.view.View;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.homepage.AlbumViewHolder;
import com.bribeza.framework.widget.homepage.ItemViews;
import com.bribeza.music.network.event.CategoryEvent;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.SearchType;
import com.bribeza.music.model.chart.item.Album;

public final class AlbumResultFragment extends SearchResultFragment {
    @Override
    protected final View bindView(int position, View convertView) {
        Album album = (Album) getItem(position);
        View view;

        AlbumViewHolder holder;

        // A null convertView means a new row must be built. Otherwise the recycled row's tag, set
        // below on every bind, still holds its holder.
        if (convertView == null) {
            holder = new AlbumViewHolder();

            AppContext.checkInitialized();

            Theme theme = ThemeManager.getInstance().getCurrentTheme();

            // These are the same three colour keys the song tab's album header is built with, so
            // header and rows look alike.
            view = ItemViews.createAlbumView(this.getActivity(), holder, theme.getColor(-287481144), theme.getColor(-1330560679), theme.getColor(-1721771853));
        } else {
            view = convertView;

            holder = (AlbumViewHolder) view.getTag();
        }

        ImageLoaderHelper.displayImage(album.getAlbumImg100(), holder.cover);

        holder.subtitleText.setText(album.getSinger());
        holder.titleText.setText(album.getAlbum());

        // The listener is replaced on every bind, so a recycled row posts the album it now shows
        // and not the one it showed before.
        holder.container.setOnClickListener(new AlbumClickListener(this, album));

        // The tag is set on both paths so that the next reuse of this row can find its holder.
        view.setTag(holder);

        return view;
    }

    @Override
    protected final void loadPage(String searchText, int page) {
        // The page number comes from the base class and starts at 1 for a new search.
        EventBusHelper.postEvent(new CategoryEvent(SearchType.ALBUM_EXACT, searchText, page));
    }
}
