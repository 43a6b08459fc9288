/*
 * Base for the search result tabs: it owns the result list, the loading view and paging, and
 * subclasses only bind rows and request pages. A query enters through search(), which resets state
 * and requests page 1 at once if the tab is visible; otherwise setUserVisibleHint requests it when
 * the tab is shown. showResults drops results unless their search text equals the current keyword,
 * then appends them and advances page. The load-more callback onAction asks again for the current
 * page. The song tab also gets one album and one artist shown as list headers.
 */
package com.bribeza.framework.widget.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.analytics.ListCategory;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.LoadingView;
import com.bribeza.framework.widget.LoadmoreListView;
import com.bribeza.framework.widget.OnActionListener;
import com.bribeza.framework.widget.homepage.AlbumViewHolder;
import com.bribeza.framework.widget.homepage.ArtistViewHolder;
import com.bribeza.framework.widget.homepage.ItemViews;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.event.payload.ArtistPayload;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.Artist;
import com.bribeza.music.view.TabbedBaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchResultFragment extends TabbedBaseFragment implements OnActionListener {
    /**
     * Holds StructBean results; created in createContentView and cleared by each new search.
     */
    List items;
    protected LoadmoreListView listView;
    LoadingView loadingView;
    private ResultAdapter adapter;
    /**
     * Last value passed to setUserVisibleHint.
     */
    private boolean visible;
    /**
     * 0 means nothing was requested yet for the current keyword; otherwise it is the page the next
     * loadPage asks for.
     */
    private int page;
    /**
     * Only results whose search text equals this are accepted.
     */
    private String keyword;
    private View albumHeader;
    private View artistHeader;
    private AlbumViewHolder albumHolder;
    private ArtistViewHolder artistHolder;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_listview, null);

        listView = (LoadmoreListView) view.findViewById(R.id.result_listview);

        AppContext.checkInitialized();

        Theme theme = ThemeManager.getInstance().getCurrentTheme();

        loadingView = (LoadingView) view.findViewById(R.id.view_loading_container);

        adapter = new ResultAdapter(this);

        // Only the song tab gets the two headers; they start hidden and showResults shows them.
        if (this instanceof SongResultFragment) {
            albumHolder = new AlbumViewHolder();
            artistHolder = new ArtistViewHolder();

            albumHeader = ItemViews.createAlbumView(getActivity(), albumHolder, theme.getColor(-287481144), theme.getColor(-1330560679), theme.getColor(-1721771853));

            artistHeader = ItemViews.createArtistView(getActivity(), artistHolder, theme.getColor(-287481144), theme.getColor(-1721771853));

            albumHeader.setBackgroundResource(R.drawable.search_result_accurate_selector);
            albumHeader.setVisibility(View.GONE);
            artistHeader.setBackgroundResource(R.drawable.search_result_accurate_selector);
            artistHeader.setVisibility(View.GONE);

            FrameLayout layout = new FrameLayout(getActivity());

            layout.addView(albumHeader);
            listView.addHeaderView(layout);

            layout = new FrameLayout(getActivity());

            layout.addView(artistHeader);
            listView.addHeaderView(layout);
        }

        // The headers are added before setAdapter, which older ListView versions require.
        listView.setAdapter(adapter);

        // Created after the adapter; the adapter's null check covers the gap.
        items = new ArrayList();

        page = 0;

        listView.setLoadmoreListener(this);
        return view;
    }

    @Override
    public void onStart() {
        // Replays a query that search() stored here before the view existed. The argument is
        // removed once replayed, so later onStart calls keep the current search.
        Bundle arguments = getArguments();

        if (arguments != null) {
            String searchText = arguments.getString("7e989088296e0786");

            if (searchText != null) {
                arguments.remove("7e989088296e0786");
                search(searchText);
            }
        }

        super.onStart();
    }

    public final void showResults(String searchText, ArrayList newItems, StructBean albumItem, StructBean artistItem) {
        // A late answer for an older query is dropped: after searching "a" and then "ab", results
        // for "a" are ignored.
        if (StringUtils.isNotEmpty(keyword) && keyword.equals(searchText)) {
            // A null list leaves page unchanged, so the next onAction asks for the same page
            // again.
            if (newItems == null) {
                listView.setState(3);

                listView.post(new ClearLoadingRunnable(SearchResultFragment.this));
            } else {
                // For example, page 1 arriving sets page to 2, and the next onAction requests page
                // 2.
                page += 1;

                // fewer than a full page of 20 means there is nothing more to load
                if (newItems.size() < 20) {
                    listView.setState(2);
                } else {
                    listView.setState(0);
                }

                // Headers are filled from any page that brings a non-null item, so a later page
                // can replace them.
                if (this instanceof SongResultFragment) {
                    if (albumItem != null) {
                        Album album = (Album) albumItem;

                        ImageLoaderHelper.displayImage(album.getAlbumImg100(), albumHolder.cover);

                        albumHolder.subtitleText.setText(album.getSinger());
                        albumHolder.titleText.setText(album.getAlbum());
                        albumHolder.tagView.setVisibility(View.VISIBLE);

                        albumHolder.container.setOnClickListener(new AlbumClickListener(this, album));

                        albumHeader.setVisibility(View.VISIBLE);
                    }

                    if (artistItem != null) {
                        Artist artist = (Artist) artistItem;

                        ImageLoaderHelper.displayImageWithOptions(artist.getAvatarUrl(), artistHolder.cover, ImageLoaderHelper.cachedOptions);

                        artistHolder.nameText.setText(artist.getArtistName());
                        artistHolder.tagView.setVisibility(View.VISIBLE);

                        artistHolder.container.setOnClickListener(new ArtistClickListener(this, artist));

                        artistHeader.setVisibility(View.VISIBLE);
                    }
                }

                // Appended, not replaced; only search() clears the list.
                items.addAll(newItems);

                adapter.notifyDataSetChanged();

                listView.post(new ClearLoadingRunnable2(SearchResultFragment.this));
            }
        }
    }

    /**
     * Same count the adapter reports.
     */
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    public final void search(String searchText) {
        // A destroyed view also lands here, since onDestroyView nulls loadingView.
        if (loadingView == null) {
            // view not created yet: keep the query for onStart
            Bundle bundle = new Bundle();

            bundle.putString("7e989088296e0786", searchText);

            setArguments(bundle);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            // The keyword is set before any results can arrive, so late results for the old
            // keyword fail the check in showResults.
            keyword = searchText;
            page = 0;
            items.clear();

            if (this instanceof SongResultFragment) {
                albumHeader.setVisibility(View.GONE);
                artistHeader.setVisibility(View.GONE);
            }

            listView.setState(0);
            adapter.notifyDataSetChanged();

            // A hidden tab keeps page at 0, and setUserVisibleHint loads page 1 when the tab is
            // shown.
            if (visible) {
                page = 1;

                loadCurrentPage();
            }
        }
    }

    /**
     * Called by the adapter's getView for each row; convertView is null when no row is recycled.
     */
    protected abstract View bindView(int position, View convertView);

    /**
     * Casts the raw list item, so any item that is not a StructBean throws here.
     */
    protected final StructBean getItem(int position) {
        return (StructBean) items.get(position);
    }

    /**
     * The page == 0 guard loads only once per keyword, so showing the tab again does not reload.
     * Before any search the keyword is empty and nothing loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visible = isVisibleToUser;

        if (visible && page == 0 && StringUtils.isNotEmpty(keyword)) {
            page = 1;

            loadCurrentPage();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadCurrentPage() {
        if (StringUtils.isNotEmpty(keyword)) {
            loadPage(keyword, page);
        }
    }

    protected abstract void loadPage(String searchText, int page);

    /**
     * page is not advanced here but only when results arrive, so repeated triggers before an
     * answer request the same page.
     */
    @Override
    public final void onAction() {
        if (StringUtils.isNotEmpty(keyword)) {
            loadPage(keyword, page);
        }
    }

    /**
     * With loadingView null, search() stores later queries in the arguments and posted runnables
     * do nothing.
     */
    @Override
    public void onDestroyView() {
        loadingView = null;

        listView.clearLoadmoreListener();

        super.onDestroyView();
    }

    @Override
    protected final boolean shouldAnimateBackground() {
        return false;
    }

    /**
     * Only the divider is set here; the song tab sets its row colours in its override.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);

        listView.setDivider(new ColorDrawable(theme.getColor(1030992334)));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));
    }

    /**
     * Inside this class this nested listener shadows the package-level AlbumClickListener, so the
     * song tab's album header uses it; both do the same.
     */
    private static final class AlbumClickListener implements View.OnClickListener {
        final SearchResultFragment owner;
        final Album album;

        AlbumClickListener(SearchResultFragment owner, Album album) {
            this.owner = owner;
            this.album = album;
        }

        public final void onClick(View view) {
            StatsReporter.reportListCategory(ListCategory.SEARCH_ALBUM);
            EventBusHelper.postEvent(new AlbumPayload(this.album));
        }
    }

    /**
     * Shadows the package-level ArtistClickListener in this class, for the artist header.
     */
    private static final class ArtistClickListener implements View.OnClickListener {
        final SearchResultFragment owner;
        final Artist artist;

        ArtistClickListener(SearchResultFragment owner, Artist artist) {
            this.owner = owner;
            this.artist = artist;
        }

        public final void onClick(View view) {
            StatsReporter.reportListCategory(ListCategory.SEARCH_ARTIST);
            EventBusHelper.postEvent(new ArtistPayload(this.artist));
        }
    }
}
