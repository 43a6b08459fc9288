/*
 * Singleton screen for the browsing and search side of the app, reacting to event-bus events.
 * Search events are routed to the SearchFragment or to SearchManager. Album and artist picks are
 * turned into fragment arguments before the online list screen is shown, and a hot list of random
 * keywords is built for the search page. Most other handlers pass the event to MainController or
 * its view holder unchanged. attach() binds WidgetRegistry to the download manager and detach()
 * unbinds it, so the two calls stay paired.
 */
package com.bribeza.music.controller;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.event.payload.ArtistPayload;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.image.loader.SearchManager;
import com.bribeza.music.SearchType;
import com.bribeza.music.image.loader.WidgetRegistry;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ChartSection;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.Artist;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.CloseEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.CategoryEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.ExportEvent;
import com.bribeza.music.network.event.FooterEvent;
import com.bribeza.music.network.event.NotificationEvent;
import com.bribeza.music.network.event.PlayModeEvent;
import com.bribeza.music.network.event.ReportEvent;
import com.bribeza.music.network.event.SeekEvent;
import com.bribeza.music.network.event.SortEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.event.TitleEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.SearchResultEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.view.SearchFragment;
import com.bribeza.music.view.homepage.MusicListFragment;

import java.util.ArrayList;
import java.util.Random;

public class LibraryScreen extends BasePresenter {
    /**
     * Package-private entry for LibraryScreenHolder; the byte argument only selects this overload.
     */
    LibraryScreen(byte unused) {
        this();
    }

    private LibraryScreen() {
    }

    public static LibraryScreen getInstance() {
        return LibraryScreenHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager sm) {
        super.attach(sm);
        WidgetRegistry.getInstance().bind(getModel().getDownloadManager());
    }

    @Override
    protected final void detach(ScreenManager sm) {
        super.detach(sm);
        WidgetRegistry.getInstance().unbind();
    }

    @Subscribe
    public void onPlayModeEvent(PlayModeEvent event) {
        // event.what is matched against SearchType ordinals, so reordering the enum changes the
        // mapping. Other modes are ignored. event.obj must be a String or the cast throws.
        if (SearchType.SONG_EXACT.ordinal() == event.what) {
            getViewHolder().showSearch(SearchType.SONG_EXACT, (String) event.obj);
        } else if (SearchType.ALBUM_EXACT.ordinal() == event.what) {
            getViewHolder().showSearch(SearchType.ALBUM_EXACT, (String) event.obj);
        } else if (SearchType.ARTIST_EXACT.ordinal() == event.what) {
            getViewHolder().showSearch(SearchType.ARTIST_EXACT, (String) event.obj);
        }
    }

    @Subscribe
    public void onSearchResult(SearchResultEvent event) {
        // The search fragment may not exist yet, so results that arrive before it is created are
        // dropped.
        SearchFragment fragment = getViewHolder().getSearchFragment();
        if (fragment != null) fragment.startSearch(event.searchType, event.keyword, event.result);
    }

    @Subscribe
    public void onCategoryEvent(CategoryEvent event) {
        Object keyword = event.obj;
        // event.obj must be a String or the cast throws. The event holds the page in what and the
        // page size in arg1.
        SearchManager.getInstance().search(event.type, (String) event.obj, event.arg1, event.what);
    }

    /**
     * Footer and close events both pop through MainController.
     */
    @Subscribe
    public void onFooterEvent(FooterEvent ignored) {
        ((MainController) manager).pop();
    }

    @Subscribe
    public void onCloseEvent(CloseEvent ignored) {
        ((MainController) manager).pop();
    }

    /**
     * Builds the hot-keyword list for the search page: up to five distinct keywords drawn at
     * random from the main chart's keyword list, or null when no list is loaded.
     */
    @Subscribe
    public void onSeekEvent(SeekEvent ignored) {
        ArrayList items = null;
        // Looks up the keyword list stored under the Main chart section's key in the home data
        // model.
        KeywordList keywordList = getModel().getHomeDataModel().findKeyword(HomeDataModel.keyOf(ChartSection.Main));
        // Before the keyword list has been fetched there is none, and so no items.
        ArrayList spokesmanItems = keywordList != null ? keywordList.getKeywords() : null;
        if (spokesmanItems != null) {
            // Caps the pick at five. With 8 keywords count is 5, with 3 keywords count is 3, and
            // with an empty list count is 0, so an empty list is passed on.
            int count = (spokesmanItems.size() < 5) ? spokesmanItems.size() : 5;
            items = new ArrayList<>(count);
            // Seeded from the clock so each call can give a different selection.
            Random rand = new Random(System.currentTimeMillis());
            // Draws indexes with replacement and keeps a draw only if an equal item is not already
            // chosen. With 3 keywords and a count of 3, the loop runs until all three have been
            // hit.
            while (items.size() < count) {
                int index = rand.nextInt(spokesmanItems.size());
                if (!items.contains(spokesmanItems.get(index))) {
                    items.add(spokesmanItems.get(index));
                }
            }
        }
        SearchFragment fragment = getViewHolder().getSearchFragment();
        if (fragment != null) fragment.showHotList(items);
    }

    /**
     * Opens the online list for an album. payload.obj must be an Album; it is serialized into the
     * fragment arguments under "keyword", with the ALBUM ordinal under "type", so the ListRequest
     * order must match whatever reads the arguments back. If the list fragment does not exist yet,
     * no arguments are set, but the screen is still shown.
     */
    @Subscribe
    public void onAlbumPayload(AlbumPayload payload) {
        ((MainController) manager).getViewHolder().showMusicList();
        Album album = (Album) payload.obj;
        Bundle args = new Bundle();
        args.putInt("type", ListRequest.ALBUM.ordinal());
        args.putByteArray("keyword", album.toBytes());
        MusicListFragment fragment = getViewHolder().getMusicListFragment();
        if (fragment != null) fragment.setArguments(args);
        showScreen(OnlineListController.getInstance());
    }

    /**
     * Same flow as onAlbumPayload, with an Artist in payload.obj and the ARTIST ordinal.
     */
    @Subscribe
    public void onArtistPayload(ArtistPayload payload) {
        ((MainController) manager).getViewHolder().showMusicList();
        Artist artist = (Artist) payload.obj;
        Bundle args = new Bundle();
        args.putInt("type", ListRequest.ARTIST.ordinal());
        args.putByteArray("keyword", artist.toBytes());
        MusicListFragment fragment = getViewHolder().getMusicListFragment();
        if (fragment != null) fragment.setArguments(args);
        showScreen(OnlineListController.getInstance());
    }

    /**
     * From here on most handlers only forward the event, or a call without it, to MainController
     * or its view holder; the event type decides which MainController method runs.
     */
    @Subscribe
    public void onSortEvent(SortEvent event) {
        ((MainController) manager).onOpenDownload(event);
    }

    @Subscribe
    public void onTabEvent(TabEvent event) {
        ((MainController) manager).onOpenSettings(event);
    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        ((MainController) manager).onSwitchTab(event);
    }

    @Subscribe
    public void onExportEvent(ExportEvent event) {
    }

    @Subscribe
    public void onTimerEvent(TimerEvent ignored) {
        ((MainController) manager).openPlayer();
    }

    @Subscribe
    public void onListItemRequest(ListItemRequest request) {
        ((MainController) manager).onSongChanged(request);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent request) {
        ((MainController) manager).onPlayStarted(request);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent ignored) {
        ((MainController) manager).onPlaybackPaused();
    }

    @Subscribe
    public void onBadgeEvent(BadgeEvent ignored) {
        ((MainController) manager).showPlayListDialog();
    }

    @Subscribe
    public void onColorEvent(ColorEvent event) {
        ((MainController) manager).onPlaySong(event);
    }

    @Subscribe
    public void onCountChangedEvent(CountChangedEvent event) {
        ((MainController) manager).onPlayerClick(event);
    }

    @Subscribe
    public void onErrorEvent(ErrorEvent ignored) {
        ((MainController) manager).getViewHolder().goBack();
    }

    /**
     * Shows the detail in the view holder first, then shows the WebViewPresenter screen.
     */
    @Subscribe
    public void onTitleEvent(TitleEvent event) {
        ((MainController) manager).getViewHolder().showHotMusicDetail(event);
        showScreen(WebViewPresenter.getInstance());
    }

    @Subscribe
    public void onRecommendRequest(RecommendRequest ignored) {
        ((MainController) manager).finishActivity();
    }

    @Subscribe
    public void onReportEvent(ReportEvent ignored) {
        ((MainController) manager).getViewHolder().playSplashAnimation();
    }

}
