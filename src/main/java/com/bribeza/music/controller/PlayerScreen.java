/*
 * Singleton screen for the full player panel, reacting to playback, play-mode, equalizer and
 * album/artist navigation events. attach() and detach() report enter and exit, log the time spent
 * under "player" and toggle the online list's empty view. Navigation handlers first collapse the
 * player panel and pop this screen. They then open an album list or start an exact album or artist
 * search through MainController. Play-mode and equalizer handlers write straight into the music
 * model's playback object, and the remaining handlers forward to MainController.
 */
package com.bribeza.music.controller;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.SearchType;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.AlbumArtEvent;
import com.bribeza.music.network.event.AlbumEvent;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.BannerEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.DialogEvent;
import com.bribeza.music.network.event.LogoutEvent;
import com.bribeza.music.network.event.ModeEvent;
import com.bribeza.music.network.event.PlayModeEvent;
import com.bribeza.music.network.event.ScrollStateEvent;
import com.bribeza.music.network.event.SignupEvent;
import com.bribeza.music.network.event.WidthEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.view.homepage.MusicListFragment;
import com.bribeza.music.gp.R;

public class PlayerScreen extends BasePresenter {
    /**
     * Package-private entry for PlayerScreenHolder; the byte argument only selects this overload.
     */
    PlayerScreen(byte unused) {
        this();
    }

    private PlayerScreen() {
    }

    public static PlayerScreen getInstance() {
        return PlayerScreenHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager sm) {
        super.attach(sm);
        StatsReporter.reportPlayerEvent("enter");
        // The empty view is made visible here and hidden again in detach(), so the two calls must
        // stay paired.
        // The online list exists only once it has been shown.
        if (getViewHolder().getMusicListFragment() != null) getViewHolder().getMusicListFragment().setEmptyVisible(true);
    }

    @Override
    protected final void detach(ScreenManager sm) {
        // Hidden before super.detach() runs, the reverse of the order used in attach().
        if (getViewHolder().getMusicListFragment() != null) getViewHolder().getMusicListFragment().setEmptyVisible(false);
        super.detach(sm);
        StatsReporter.reportPlayerEvent("exit");
        StatsReporter.reportUsageTimeFor("player", stopNanos - startNanos);
    }

    @Subscribe
    public void onModeEvent(ModeEvent event) {
        // Seeks on the mini player only once it is initialized, so events that arrive earlier are
        // dropped; event.what is the position.
        if (((MainController) manager).getMiniPlayer().initialized) {
            ((MainController) manager).getMiniPlayer().setSeekPosition(event.what);
        }
    }

    @Subscribe
    public void onBannerEvent(BannerEvent ignored) {
        ((MainController) manager).pop();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        StatsReporter.reportPlayerEvent("cover_select");
        // event.obj must be a MusicItem; the song is removed by its file path.
        getModel().getMusicModel().removeSong(((MusicItem) event.obj).getFilepath());
    }

    @Subscribe
    public void onAlbumArtEvent(AlbumArtEvent ignored1) {
        // Each of the three play-mode handlers sets a mode code and shows the toast for it, so a
        // code and its toast string must be changed together.
        getModel().getMusicModel().getPlayback().setPlayMode(3);
        ToastUtil.showToastResource(R.string.mode_loop, 0);
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent ignored1) {
        getModel().getMusicModel().getPlayback().setPlayMode(1);
        ToastUtil.showToastResource(R.string.mode_shuffle, 0);
    }

    @Subscribe
    public void onSignupEvent(SignupEvent ignored) {
        getModel().getMusicModel().getPlayback().setPlayMode(2);
        ToastUtil.showToastResource(R.string.mode_single, 0);
    }

    @Subscribe
    public void onWidthEvent(WidthEvent event) {
        // Passes event.what to the playback object as the equalizer value, with no range check
        // here.
        getModel().getMusicModel().getPlayback().setEqualizer(event.what);
    }

    /**
     * Opens an album list from the player. After the panel is collapsed and this screen is popped,
     * the screen now on top decides the path. If it is not an OnlineListController, the Album in
     * payload.obj becomes fragment arguments and the list screen is pushed. If it is, the same
     * payload is posted again on the bus instead of opening a second list.
     */
    @Subscribe
    public void onAlbumPayload(AlbumPayload payload) {
        StatsReporter.reportPlayerEvent("det_like");
        getViewHolder().musicFragment.collapsePanel();
        MainController controller = (MainController) manager;
        // getCurrentScreen() is read after this pop, so it reflects the screen that was below the
        // player.
        popScreen();
        if ((controller.getCurrentScreen() == null || !(controller.getCurrentScreen() instanceof OnlineListController))) {
            controller.getViewHolder().showMusicList();
            Album album = (Album) payload.obj;
            Bundle args = new Bundle();
            args.putInt("type", ListRequest.ALBUM.ordinal());
            args.putByteArray("keyword", album.toBytes());

            MusicListFragment fragment = getViewHolder().getMusicListFragment();
            if (fragment != null) fragment.setArguments(args);
            controller.pushScreen(OnlineListController.getInstance());
        } else EventBusHelper.postEvent(payload);
    }

    /**
     * Starts an exact album or artist search for the MusicItem in event.obj: a what of 2 searches
     * its album name and a what of 3 searches its artist. If popping the player leaves the online
     * list on top, that list is hidden when attached, marked unloaded and popped too, before the
     * search runs.
     */
    @Subscribe
    public void onAlbumEvent(AlbumEvent event) {
        getViewHolder().musicFragment.collapsePanel();

        MainController mainController = (MainController) manager;
        popScreen();
        if (mainController.getCurrentScreen() == OnlineListController.getInstance()) {  // current list is online list, clear
            if (mainController.getViewHolder().getMusicListFragment() != null
                    && mainController.getViewHolder().getMusicListFragment().isAdded()) {
                mainController.getViewHolder().hideMusicList();
            }
            OnlineListController.getInstance().resetLoaded();
            mainController.pop();
        }
        // For event types other than 2 and 3, both stay null and onExactSearch() still runs with
        // them.
        SearchType type = null;
        String data = null;
        MusicItem item = (MusicItem) event.obj;
        switch (event.what) {
            case 2:
                StatsReporter.reportPlayerEvent("det_album");
                type = SearchType.ALBUM_EXACT;
                data = item.getAlbumName();
                break;
            case 3:
                StatsReporter.reportPlayerEvent("det_artist");
                type = SearchType.ARTIST_EXACT;
                data = item.getArtist();
                break;
        }
        mainController.onExactSearch(new PlayModeEvent(type, data));
    }

    /**
     * The playback, playlist and player-click handlers from here on forward to MainController the
     * same way as in the other screens.
     */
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
    public void onScrollStateEvent(ScrollStateEvent ignored) {
        ((MainController) manager).showEqualizerDialog();
    }

    @Subscribe
    public void onColorEvent(ColorEvent event) {
        ((MainController) manager).onPlaySong(event);
    }

    @Subscribe
    public void onCountChangedEvent(CountChangedEvent event) {
        ((MainController) manager).onPlayerClick(event);
    }

    /**
     * Collapses the player panel each time the screen manager asks whether this screen handles
     * back.
     */
    @Override
    public final boolean handlesBack() {
        getViewHolder().musicFragment.collapsePanel();
        return true;
    }

    @Subscribe
    public void onRecommendRequest(RecommendRequest ignored) {
        ((MainController) manager).finishActivity();
    }
}
