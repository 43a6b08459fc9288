/*
 * Presents the web content screen. On attach it collapses the music panel when the mini player is
 * initialized and binds WidgetRegistry to the download manager; detach unbinds it and reports
 * usage time, so the two must stay paired. Album, playlist and keyword requests each build a
 * Bundle with a list-type ordinal and keyword bytes, hand it to the music list fragment and then
 * switch to OnlineListController. Category selections are stored as text in FlagStore. Most other
 * events only relay to MainController or switch screens.
 */
package com.bribeza.music.controller;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.bribeza.base.FlagStore;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.image.loader.WidgetRegistry;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.DialogEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.CategorySelectedEvent;
import com.bribeza.music.network.event.NotificationEvent;
import com.bribeza.music.network.event.PlayModeEvent;
import com.bribeza.music.network.event.ReportEvent;
import com.bribeza.music.network.event.SortEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.event.TitleEvent;
import com.bribeza.music.network.event.VolumeEvent;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.event.payload.PlaylistPayload;
import com.bribeza.music.event.payload.NamedRequest;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.Playlist;
import com.bribeza.music.view.homepage.MusicListFragment;

public class WebViewController extends BasePresenter{

    // used by the lazy holder
    WebViewController(byte unused) {
        // Delegates to the private constructor. WebViewControllerHolder calls this package-visible
        // overload.
        this();
    }

    private WebViewController() {
        //no external creation
    }

    public static WebViewController getInstance() {
        // The JVM initialises WebViewControllerHolder once, on first access, so every call returns
        // the same controller.
        return WebViewControllerHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager manager) {
        super.attach(manager);
        // The panel is collapsed only when the mini player reports initialized. Otherwise it is
        // left as it is.
        if (((MainController) this.manager).getMiniPlayer().initialized) {
            getViewHolder().musicFragment.collapsePanel();
        }
        // Binding here and unbinding in detach ties the registry to the download manager only
        // while this screen is attached.
        WidgetRegistry.getInstance().bind(getModel().getDownloadManager());
    }

    @Override
    protected final void detach(ScreenManager manager) {
        super.detach(manager);
        WidgetRegistry.getInstance().unbind();
        // Reports the span between the inherited startNanos and stopNanos under the "webview" key
        // after unbinding.
        StatsReporter.reportUsageTimeFor("webview", stopNanos - startNanos);
    }
    
    /**
     * Stores the selected album or playlist category
     */
    @Subscribe
    public void onCategorySelected(CategorySelectedEvent event) {
        Object path = event.obj;
        // Only album and playlist kinds are stored, each under its own key, and other types are
        // ignored. event.obj must be non-null for toString.
        if (event.arg1 == ListKind.专辑.ordinal()) {
           // The category is stored as its toString text, so readers of this key get a string, not
           // the object.
           FlagStore.writeString("ea51046bf95f82a0d1315b0e2485e54d", event.obj.toString());
        } else if (event.arg1 == ListKind.播放列表.ordinal()) {
            FlagStore.writeString("9a56fad0a88d7ad95a6b4c7599fa970d", event.obj.toString());
        }
    }

    //goto album page for album item
    @Subscribe
    public void onAlbumKeyword(AlbumPayload payload) {
        ((MainController) manager).getViewHolder().showMusicList();
        // payload.obj must be an Album. It is serialised with toBytes into "keyword", next to
        // ListRequest.ALBUM's ordinal under "type".
        Album album = (Album) payload.obj;
        Bundle kArgs = new Bundle();
        kArgs.putInt("type", ListRequest.ALBUM.ordinal());
        kArgs.putByteArray("keyword", album.toBytes());
        // If the fragment is null the arguments are dropped, yet OnlineListController is still
        // shown.
        MusicListFragment df = getViewHolder().getMusicListFragment();
        if (df != null) {
            df.setArguments(kArgs);
        }
        showScreen(OnlineListController.getInstance());
    }

    //open list page, field@name for keyword, field@callback for list type
    @Subscribe
    public void onKeywordSearch(NamedRequest request) {
        ((MainController) manager).getViewHolder().showMusicList();
        // request.name and request.callback must be non-null. The callback's ordinal becomes the
        // "type" entry.
        String keyword = request.name;
        ListRequest callback = request.callback;
        Bundle kArgs = new Bundle();
        kArgs.putInt("type", callback.ordinal());
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android, so
        // whoever reads "keyword" must decode with the same charset.
        kArgs.putByteArray("keyword", keyword.getBytes());
        MusicListFragment df = getViewHolder().getMusicListFragment();
        if (df != null) {
            df.setArguments(kArgs);
        }
        showScreen(OnlineListController.getInstance());
    }

    @Subscribe
    public void onPlaylistKeyword(PlaylistPayload payload) {
        ((MainController) manager).getViewHolder().showMusicList();
        // Uses the same Bundle layout as onAlbumKeyword, with PLAYLIST as the type and the
        // playlist's toBytes as the keyword.
        Playlist playlist = (Playlist) payload.obj;
        Bundle kArgs = new Bundle();
        kArgs.putInt("type", ListRequest.PLAYLIST.ordinal());
        kArgs.putByteArray("keyword", playlist.toBytes());
        MusicListFragment df = getViewHolder().getMusicListFragment();
        if (df != null) {
            df.setArguments(kArgs);
        }
        showScreen(OnlineListController.getInstance());
    }

    @Subscribe
    public void onVolumeEvent(VolumeEvent event) {
        ((MainController) manager).pop();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        // event.obj must be a MusicItem. The song is removed from the music model by its file
        // path.
        getModel().getMusicModel().removeSong(((com.bribeza.music.model.playlist.MusicItem) event.obj).getFilepath());
    }

    /**
     * Like the relays below, this only passes the event to MainController. manager must be a
     * MainController, or the cast throws ClassCastException.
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
    public void onPlayModeEvent(PlayModeEvent event) {
        ((MainController) manager).onExactSearch(event);
    }

    @Subscribe
    public void onTimerEvent(TimerEvent event) {
        ((MainController) manager).openPlayer();
    }

    @Subscribe
    public void onListItemRequest(ListItemRequest request) {
        ((MainController) manager).onSongChanged(request);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent event) {
        ((MainController) manager).onPlayStarted(event);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent event) {
        ((MainController) manager).onPlaybackPaused();
    }

    @Subscribe
    public void onCountChanged(CountChangedEvent event) {
        ((MainController) manager).onPlayerClick(event);
    }

    @Subscribe
    public void onBadgeEvent(BadgeEvent event) {
        ((MainController) manager).showPlayListDialog();
    }

    @Subscribe
    public void onColorEvent(ColorEvent event) {
        ((MainController) manager).onPlaySong(event);
    }

    @Subscribe
    public void onTitleEvent(TitleEvent event) {
        ((MainController) manager).getViewHolder().showHotMusicDetail(event);
        // The detail view is prepared before WebViewPresenter becomes the shown screen.
        showScreen(WebViewPresenter.getInstance());
    }

    /**
     * Goes back through MainController's view holder.
     */
    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        ((MainController) manager).getViewHolder().goBack();
    }

    @Subscribe
    public void onRecommendRequest(RecommendRequest event) {
        ((MainController) manager).finishActivity();
    }

    @Subscribe
    public void onReportEvent(ReportEvent event) {
        ((MainController) manager).getViewHolder().playSplashAnimation();
    }
}
