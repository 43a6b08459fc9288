/*
 * Fills the search list with artist rows and requests pages of exact artist matches by posting a
 * CategoryEvent with SearchType.ARTIST_EXACT. The item list, paging and loading view stay in
 * SearchResultFragment, which calls bindView for each row and loadPage for each page.
 */
package com.bribeza.framework.widget.search;

import android.view.View;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.homepage.ArtistViewHolder;
import com.bribeza.framework.widget.homepage.ItemViews;
import com.bribeza.music.network.event.CategoryEvent;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.SearchType;
import com.bribeza.music.model.chart.item.Artist;

/**
 * Search tab for exact artist matches. Each row shows avatar and name, and a click posts the
 * artist as an ArtistPayload.
 */
public final class ArtistResultFragment extends SearchResultFragment {
    @Override
    protected final View bindView(int position, View convertView) {
        // The theme is read on every bind, even when a recycled row needs no colours.
        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        Artist artist = (Artist) getItem(position);
        View view;

        ArtistViewHolder holder;

        if (convertView == null) {
            holder = new ArtistViewHolder();

            // Same two colour keys as the artist header that the song tab shows above its list.
            view = ItemViews.createArtistView(getActivity(), holder, theme.getColor(-287481144), theme.getColor(-1721771853));
        } else {
            view = convertView;

            holder = (ArtistViewHolder) view.getTag();
        }

        // Avatars load with cachedOptions, while album covers use plain displayImage.
        ImageLoaderHelper.displayImageWithOptions(artist.getAvatarUrl(), holder.cover, ImageLoaderHelper.cachedOptions);

        // getItem(position) returns the same object as artist above.
        holder.nameText.setText(((Artist) getItem(position)).getArtistName());

        // Replaced on each bind so a recycled row posts its current artist.
        holder.container.setOnClickListener(new ArtistClickListener(this, artist));

        // Set on both paths so the next reuse finds the holder.
        view.setTag(holder);

        return view;
    }

    @Override
    protected final void loadPage(String searchText, int page) {
        EventBusHelper.postEvent(new CategoryEvent(SearchType.ARTIST_EXACT, searchText, page));
    }
}
