/*
 * Drives the online music list screen. It reads the MusicListFragment's "type" and "keyword"
 * arguments to pick what to load, starts loads through OnlineListLoader or the home data model,
 * and fills the fragment as result events arrive on the bus. The loaded flag gates most handlers,
 * so results, paging and selections are ignored until loadCurrentList has run. Opening an album or
 * playlist from inside the list pushes the fragment's saved state onto a stack and rewrites its
 * arguments, and handlesBack restores those states one at a time. The remaining subscribers only
 * forward their events to the MainController host.
 */
package com.bribeza.music.controller;

import android.view.View;

import com.squareup.otto.Subscribe;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.SongQueueEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.event.payload.PlaylistPayload;
import com.bribeza.music.event.payload.IntPayload;
import com.bribeza.music.event.payload.PageRequest;
import com.bribeza.music.event.payload.SourceRequest;
import com.bribeza.music.event.payload.ViewPayload;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.image.loader.OnlineListLoader;
import com.bribeza.music.image.loader.WidgetRegistry;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.Artist;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.NormalizedAlbum;
import com.bribeza.music.model.chart.item.NormalizedArtist;
import com.bribeza.music.model.chart.item.NormalizedPlaylist;
import com.bribeza.music.model.chart.item.Playlist;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.view.homepage.MusicListFragment;
import com.bribeza.remoteconfig.ListRefresher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class OnlineListController extends BasePresenter {
    // Earlier list states, restored one by one on back.
    private Stack<Map<String, Object>> history;
    /**
     * Set by loadCurrentList once it has handled a type. Cleared by resetLoaded, by the close
     * button and by panel value 1.
     */
    private boolean loaded;

    OnlineListController() {
    }

    /**
     * The instance is built when OnlineListControllerHolder first loads, on the first call here.
     */
    public static OnlineListController getInstance() {
        return OnlineListControllerHolder.INSTANCE;
    }

    /**
     * After this, the next panel value 0 reloads the list, and until that happens the result,
     * paging and selection handlers do nothing.
     */
    public final void resetLoaded() {
        this.loaded = false;
    }

    @Override
    protected final void attach(ScreenManager screenmanager) {
        super.attach(screenmanager);
        // The widget registry is bound to the download manager while attached, and detach unbinds
        // it.
        WidgetRegistry.getInstance().bind(getModel().getDownloadManager());
    }

    @Override
    protected final void detach(ScreenManager screenmanager) {
        // Pending loader requests are cancelled before the base class detaches.
        OnlineListLoader.getInstance().cancelPending();
        super.detach(screenmanager);
        WidgetRegistry.getInstance().unbind();
    }

    @Override
    public final boolean handlesBack() {
        // When history has entries, back restores the most recent saved list state and reports
        // true, so back steps out of album and playlist views one level at a time. It returns
        // false once the stack is empty or was never created.
        if (history != null && !history.isEmpty()) {
            // The state is popped even when the fragment is gone, so that back entry is used up
            // either way.
            Map<String, Object> pop = history.pop();
            MusicListFragment control = getViewHolder().getMusicListFragment();
            if (control != null) {
                control.restoreState(pop);
            }
            return true;
        }
        return false;
    }

    /**
     * Any ErrorEvent goes back through the host's view holder.
     */
    @Subscribe
    public void onErrorEvent(ErrorEvent errorEvent) {
        ((MainController) manager).getViewHolder().goBack();
    }

    /**
     * Value 0 loads the current list unless it is already loaded. Value 1 (the list page is gone)
     * leaves this screen and clears the loaded flag so the next 0 reloads. Any other value is
     * ignored.
     */
    @Subscribe
    public void onPanelHidden(IntPayload intPayload) {
        switch (intPayload.value) {
            case 0:
                if (!loaded) {
                    loadCurrentList();
                }
                break;

            case 1:
                popScreen();
                loaded = false;
                break;
        }
    }

    /**
     * Reads type as a ListRequest ordinal and decodes keyword for that kind. ARTIST, ALBUM and
     * PLAYLIST bytes are parsed into model objects, while the two chart kinds store plain text.
     */
    private void loadCurrentList() {
        MusicListFragment control = getViewHolder().getMusicListFragment();
        if (control != null) {
            int type = control.getArguments().getInt("type");
            if (type >= 0 && type <= ListRequest.values().length) {
                ListRequest listRequest = ListRequest.values()[type];
                switch (listRequest) {
                    case ARTIST:
                        byte[] bytes = getViewHolder().getMusicListFragment().getArguments().getByteArray("keyword");
                        Artist payload = new NormalizedArtist();
                        payload.fromBytes(bytes);
                        // Artist lists are paged: the first request passes page "1" and size "20"
                        // as strings, and onPageRequested later sends further pages in the same
                        // form.
                        OnlineListLoader.getInstance().load(listRequest, payload.getArtistName(), String.valueOf(1),
                                String.valueOf(20));
                        break;
                    case ALBUM:
                        byte[] bytes2 = control.getArguments().getByteArray("keyword");
                        Album payload2 = new NormalizedAlbum();
                        payload2.fromBytes(bytes2);
                        // Albums and playlists load by id in a single request, with no page
                        // arguments.
                        OnlineListLoader.getInstance().load(listRequest, payload2.getId());
                        break;
                    case PLAYLIST:
                        byte[] bytes3 = control.getArguments().getByteArray("keyword");
                        Playlist payload3 = new NormalizedPlaylist();
                        payload3.fromBytes(bytes3);
                        OnlineListLoader.getInstance().load(listRequest, payload3.getId());
                        break;
                    case TOP_MUSIC:
                        // The keyword bytes become a String using the platform default charset.
                        String str = new String(control.getArguments().getByteArray("keyword"));
                        SongQueueEvent rawItem = new SongQueueEvent(ListKind.MusicList, str, 1, 20);
                        // The home data model gets the first chance to answer the page. Only when
                        // handlePageRequest returns false is the page requested through
                        // ListRefresher.
                        if (!getModel().getHomeDataModel().handlePageRequest(rawItem)) {
                            ListRefresher.requestPage(rawItem);
                        }
                        break;
                    case TOP_ALBUM:
                        String str1 = new String(control.getArguments().getByteArray("keyword"));
                        SongQueueEvent rawAlbum = new SongQueueEvent(ListKind.专辑, str1, 1, 20);
                        if (!getModel().getHomeDataModel().handlePageRequest(rawAlbum)) {
                            ListRefresher.requestPage(rawAlbum);
                        }
                        break;
                }
                // Set for every type that reaches the switch, including kinds with no case, so
                // result handlers are enabled afterwards.
                loaded = true;
            }
        }
    }

    /**
     * A result is applied only when its listRequest kind matches the fragment's current type. A late
     * response for a list the user has left is therefore dropped, for example an ARTIST result
     * arriving after the fragment switched to ALBUM. A null source shows the empty view for every
     * kind.
     */
    @Subscribe
    public void onDataLoaded(SourceRequest sourceRequest) {
        if (loaded) {
            MusicListFragment control = getViewHolder().getMusicListFragment();
            if (control != null) {
                // Loading is hidden for every result that arrives while loaded, including results
                // later dropped because the kind no longer matches.
                control.hideLoading();
                if (sourceRequest.source == null) {
                    control.setEmptyVisible(true);
                } else {
                    int type = control.getArguments().getInt("type");
                    ListRequest listRequest = ListRequest.values()[type];
                    switch (sourceRequest.listRequest) {
                        case ARTIST:
                            if (listRequest == ListRequest.ARTIST) {
                                AlbumList albumList = (AlbumList) sourceRequest.source;
                                // An artist with no albums shows the empty view and returns at
                                // once.
                                if (albumList.getAlbums() == null || albumList.getAlbums().size() == 0) {
                                    control.setEmptyVisible(true);
                                    return;
                                }
                                control.setEmptyVisible(false);
                                byte[] bArr = control.getArguments().getByteArray("keyword");
                                Artist artist = new NormalizedArtist();
                                artist.fromBytes(bArr);
                                // The artist decoded from keyword is passed to updateItem, and
                                // loadingMore is switched on because artist results come in pages.
                                control.updateItem(artist);
                                control.setLoadingMore(true);
                                control.insertItems(albumList.getAlbums());
                            }
                            break;
                        case ALBUM:
                            if (listRequest == ListRequest.ALBUM) {
                                MusicList musicList = (MusicList) sourceRequest.source;
                                if (musicList.getMusics() == null || musicList.getMusics().size() == 0) {
                                    control.setEmptyVisible(true);
                                } else {
                                    byte[] bytes = control.getArguments().getByteArray("keyword");
                                    Album item = new NormalizedAlbum();
                                    item.fromBytes(bytes);
                                    control.addItem(item);
                                    control.setEmptyVisible(false);
                                    control.addItems(musicList.getMusics());
                                    // A non-empty album result starts a LIKE_ALBUM load with the
                                    // same id. Its result is handled by the LIKE_ALBUM case below
                                    // and appended after the songs.
                                    OnlineListLoader.getInstance().load(ListRequest.LIKE_ALBUM, item.getId());
                                }
                            }
                            break;
                        case PLAYLIST:
                            if (listRequest == ListRequest.PLAYLIST) {
                                MusicList musicList = (MusicList) sourceRequest.source;
                                if (musicList.getMusics() == null || musicList.getMusics().size() == 0) {
                                    control.setEmptyVisible(true);
                                } else {
                                    control.setEmptyVisible(false);
                                    byte[] bytes3 = control.getArguments().getByteArray("keyword");
                                    Playlist payload3 = new NormalizedPlaylist();
                                    payload3.fromBytes(bytes3);
                                    control.addItem(payload3);
                                    control.addItems(musicList.getMusics());
                                    // Related playlists are requested by the playlist's language,
                                    // not by its id.
                                    OnlineListLoader.getInstance().load(ListRequest.LIKE_PLAYLIST, payload3.getLanguage());
                                }
                            }
                            break;
                        case LIKE_ALBUM:
                            // Related results are kept only while the fragment still shows the
                            // matching kind: ALBUM for LIKE_ALBUM and PLAYLIST for LIKE_PLAYLIST.
                            if (listRequest == ListRequest.ALBUM) {
                                AlbumList list = (AlbumList) sourceRequest.source;
                                if (list.getAlbums().size() > 0) {
                                    // A header string item goes in front of the related albums.
                                    // Nothing is added when the list is empty.
                                    control.addItem("您可能也喜欢 ");
                                    control.addItems(list.getAlbums());
                                }
                            }
                            break;
                        case LIKE_PLAYLIST:
                            if (listRequest == ListRequest.PLAYLIST) {
                                PlaylistList list2 = (PlaylistList) sourceRequest.source;
                                if (list2.getPlaylists().size() > 0) {
                                    // A header string item goes in front of the related playlists,
                                    // again only when there is at least one.
                                    control.addItem("您可能也喜欢 ");
                                    control.addItems(list2.getPlaylists());
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onPageRequested(PageRequest pageRequest) {
        if (loaded) {
            MusicListFragment control = getViewHolder().getMusicListFragment();
            if (control != null) {
                int type = control.getArguments().getInt("type");
                if (type >= 0 && type <= ListRequest.values().length) {
                    ListRequest listRequest = ListRequest.values()[type];
                    switch (listRequest) {
                        case ARTIST:
                            byte[] bArr = control.getArguments().getByteArray("keyword");
                            Artist deNormalizedArtist = new NormalizedArtist();
                            deNormalizedArtist.fromBytes(bArr);
                            OnlineListLoader.getInstance().load(listRequest, deNormalizedArtist.getArtistName(), String.valueOf(pageRequest.what),
                                    String.valueOf(pageRequest.arg1));
                            break;
                        case TOP_MUSIC:
                            String str = new String(control.getArguments().getByteArray("keyword"));
                            SongQueueEvent rawItem = new SongQueueEvent(ListKind.MusicList, str, pageRequest.what, pageRequest.arg1);
                            if (!getModel().getHomeDataModel().handlePageRequest(rawItem)) {
                                ListRefresher.requestPage(rawItem);
                            }
                            break;
                        case TOP_ALBUM:
                            String str1 = new String(control.getArguments().getByteArray("keyword"));
                            SongQueueEvent rawAlbum = new SongQueueEvent(ListKind.专辑, str1, pageRequest.what, pageRequest.arg1);
                            if (!getModel().getHomeDataModel().handlePageRequest(rawAlbum)) {
                                ListRefresher.requestPage(rawAlbum);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Created on first use and then reused for every later chart header.
     */
    private SimpleDateFormat dateFormat;

    @Subscribe
    public void onSearchResult(SongSearchRequest searchPage) {
        Object payload = searchPage.obj;
        if (loaded) {
            MusicListFragment control = getViewHolder().getMusicListFragment();
            if (control != null) {
                int type = control.getArguments().getInt("type");
                ListRequest listRequest = ListRequest.values()[type];
                if (searchPage.what == ListKind.MusicList.ordinal()) {
                    if (listRequest == ListRequest.TOP_MUSIC) {
                        if (searchPage.source == null) {
                            // A null source calls showLoadMoreIdle and adds nothing.
                            control.showLoadMoreIdle();
                        } else {
                            MusicList musicList = (MusicList) searchPage.source;
                            // Only when arg1 is 1 is a header map added. It holds the list title,
                            // a "Released:" line with the handling day's date, and an image looked
                            // up with HomeDataModel.indexOf on the title. Load-more is then
                            // switched on and loading hidden. Other pages only insert items.
                            if (searchPage.arg1 == 1) {
                                HashMap hashMap = new HashMap();
                                hashMap.put("title", musicList.getTitle());
                                if (dateFormat == null) {
                                    dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                }
                                // The pattern gives a two-digit day, a two-digit month and a
                                // four-digit year, separated by dashes.
                                hashMap.put("desc", "Released: " + dateFormat.format(new Date()));
                                hashMap.put("image", HomeDataModel.indexOf(musicList.getTitle()));
                                control.addItem(hashMap);
                                control.setLoadingMore(true);
                                control.hideLoading();
                            }
                            control.insertItems(musicList.getMusics());
                        }
                    }
                } else if (searchPage.what == ListKind.专辑.ordinal()) {
                    if (listRequest == ListRequest.TOP_ALBUM) {
                        if (searchPage.source == null) {
                            // A null source calls showLoadMoreIdle and adds nothing, as in the
                            // music branch.
                            control.showLoadMoreIdle();
                        } else {
                            AlbumList albumList = (AlbumList) searchPage.source;
                            // First album chart page: the same header map and load-more setup as
                            // the music branch, built from the album list's title.
                            if (searchPage.arg1 == 1) {
                                HashMap hashMap = new HashMap();
                                hashMap.put("title", albumList.getTitle());
                                if (dateFormat == null) {
                                    dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                }
                                hashMap.put("desc", "Released: " + dateFormat.format(new Date()));
                                hashMap.put("image", HomeDataModel.indexOf(albumList.getTitle()));
                                control.addItem(hashMap);
                                control.setLoadingMore(true);
                                control.hideLoading();
                            }
                            control.insertItems(albumList.getAlbums());
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onAlbumSelected(AlbumPayload albumPayload) {
        if (loaded) {
            // The stack is created on the first drill-down only.
            if (history == null) {
                history = new Stack<>();
            }
            MusicListFragment fragmentController = getViewHolder().getMusicListFragment();
            if (fragmentController != null) {
                Map<String, Object> map = getViewHolder().getMusicListFragment().saveState();
                // A null or empty saved state is not pushed, so this step adds no back entry.
                if (map != null && !map.isEmpty()) {
                    history.add(map);
                }
                Album album = (Album) albumPayload.obj;
                fragmentController.getArguments().putInt("type", ListRequest.ALBUM.ordinal());
                fragmentController.getArguments().putByteArray("keyword", album.toBytes());
                fragmentController.showLoading();
                // loadingMore is switched off; album loads take no page arguments.
                fragmentController.setLoadingMore(false);
                OnlineListLoader.getInstance().load(ListRequest.ALBUM, album.getId());
            }
        }
    }

    @Subscribe
    public void onPlaylistSelected(PlaylistPayload payload) {
        if (loaded) {
            if (history == null) {
                history = new Stack<>();
            }
            MusicListFragment fragmentController = getViewHolder().getMusicListFragment();
            if (fragmentController != null) {
                Map<String, Object> map = fragmentController.saveState();
                if (map != null && !map.isEmpty()) {
                    history.add(map);
                }
                Playlist playlist = (Playlist) payload.obj;
                fragmentController.getArguments().putInt("type", ListRequest.PLAYLIST.ordinal());
                fragmentController.getArguments().putByteArray("keyword", playlist.toBytes());
                fragmentController.showLoading();
                fragmentController.setLoadingMore(false);
                OnlineListLoader.getInstance().load(ListRequest.PLAYLIST, playlist.getId());
            }
        }
    }

    @Subscribe
    public void showScreen(ViewPayload viewPayload) {
        // The payload carries the clicked View, and its id picks the action.
        int id = ((View) viewPayload.obj).getId();
        switch (id) {
            case R.id.local_secondary_title:
            case R.id.back_btn:
                ((MainController) manager).getViewHolder().goBack();
                break;
            // Close hides the list, drops every saved back state, pops this screen and clears
            // loaded, so reopening reloads from the start.
            case R.id.close_btn:
                getViewHolder().hideMusicList();
                if (history != null) {
                    history.clear();
                }
                popScreen();
                resetLoaded();
                break;
            // Refresh shows loading and hides the empty view, then calls loadCurrentList even when
            // loaded is already true.
            case R.id.btn_refresh:
                MusicListFragment musicListFragment = getViewHolder().getMusicListFragment();
                if (musicListFragment != null) {
                    musicListFragment.showLoading();
                    musicListFragment.setEmptyVisible(false);
                }
                loadCurrentList();
                break;
        }
    }

    /**
     * From here down, each subscriber only calls one MainController method, passing the event
     * along where that method takes it. A TimerEvent opens the player.
     */
    @Subscribe
    public void onTitleChanged(TimerEvent timerEvent) {
        ((MainController) manager).openPlayer();
    }

    /**
     * A ListItemRequest is passed on to the host's onSongChanged.
     */
    @Subscribe
    public void onPanelShown(ListItemRequest listItemRequest) {
        ((MainController) manager).onSongChanged(listItemRequest);
    }

    /**
     * A PlaybackStartedEvent is passed on to onPlayStarted.
     */
    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent event) {
        ((MainController) manager).onPlayStarted(event);
    }

    /**
     * A PlaybackPausedEvent calls onPlaybackPaused without the event.
     */
    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent event) {
        ((MainController) manager).onPlaybackPaused();
    }

    /**
     * A BadgeEvent shows the playlist dialog on the host.
     */
    @Subscribe
    public void onSyncDone(BadgeEvent badgeEvent) {
        ((MainController) manager).showPlayListDialog();
    }

    /**
     * A ColorEvent is passed on to onPlaySong.
     */
    @Subscribe
    public void onSyncStarted(ColorEvent colorEvent) {
        ((MainController) manager).onPlaySong(colorEvent);
    }

    /**
     * A CountChangedEvent is passed on to onPlayerClick.
     */
    @Subscribe
    public void onSyncFailed(CountChangedEvent countChangedEvent) {
        ((MainController) manager).onPlayerClick(countChangedEvent);
    }

    /**
     * A RecommendRequest makes the host finish its activity.
     */
    @Subscribe
    public void onAppResumed(RecommendRequest recommendRequest) {
        ((MainController) manager).finishActivity();
    }

}
