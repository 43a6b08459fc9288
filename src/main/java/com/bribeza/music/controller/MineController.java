/*
 * Presenter singleton whose @Subscribe handlers turn Otto events into actions on the music model,
 * the local library, the playlist store and the view holder. Queue playback goes through
 * onPlayQueueRequest: other handlers, such as the random-play branch of onPlaylistOperation, post
 * a PlayQueueRequestEvent instead of starting playback themselves. Attaching refreshes the mini
 * player and the home list, and detaching reports time spent on this screen. Many handlers only
 * forward their event to a MainController method, and the dialog listeners built here read manager
 * again when clicked.
 */
package com.bribeza.music.controller;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.SongFileChecker;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.framework.ScreenManager;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.BaseDialog;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.MainController;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.PlaylistItem;
import com.bribeza.music.popup.YoloToast;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.network.event.ArtistEvent;
import com.bribeza.music.network.event.SetRingtoneEvent;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.PlayQueueRequestEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.DialogEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.ExactSearchEvent;
import com.bribeza.music.network.event.ExportEvent;
import com.bribeza.music.network.event.RingtoneResultEvent;
import com.bribeza.music.network.event.GestureEvent;
import com.bribeza.music.network.event.ModeEvent;
import com.bribeza.music.network.event.NotificationEvent;
import com.bribeza.music.network.event.PageEvent;
import com.bribeza.music.network.event.PlayModeEvent;
import com.bribeza.music.network.event.ReportEvent;
import com.bribeza.music.network.event.OpenHotMusicEvent;
import com.bribeza.music.network.event.SortEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.network.event.PlaylistOperationEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.event.TitleChangeEvent;
import com.bribeza.music.network.event.TitleEvent;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.view.homepage.HomeFragment;
import com.bribeza.music.view.homepage.MusicListFragment;

import java.util.ArrayList;
import java.util.Random;

/**
 * Presenter singleton that receives event bus events and turns them into queue, library, playlist
 * and view actions. Every handler casts manager to MainController, so it must only be attached to
 * a MainController.
 */
public class MineController extends BasePresenter {
    /**
     * Lets the package-level holder class create the instance, since the no-argument constructor
     * is private; the byte value is ignored.
     */
    MineController(byte ignored) {
        this();
    }

    /**
     * Declares no fields of its own; manager and the timing fields read in detach are inherited
     * from BasePresenter.
     */
    private MineController() {
    }

    /**
     * Returns the one shared instance, created the first time the holder class is initialized.
     */
    public static MineController getInstance() {
        // The holder class is initialized on the first call, so the instance is created lazily and
        // exactly once.
        return MineControllerHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager manager) {
        super.attach(manager);

        // The panel is refreshed only while it is visible.
        if (((MainController) this.manager).getMiniPlayer().initialized) {
            ((MainController) this.manager).getMiniPlayer().refreshProgress();
        }

        // The home fragment may not exist yet, so null is skipped.
        HomeFragment hf = getViewHolder().musicFragment.getMusicListView();
        if (hf != null) {
            hf.refreshAdapter();
        }
    }

    @Override
    protected final void detach(ScreenManager manager) {
        // The value reported next is stopNanos minus startNanos; for example, 2000 and 5000 give
        // 3000.
        super.detach(manager);

        // Reports the time between startTime and stopTime under the key "mine", after the base
        // detach has run.
        StatsReporter.reportUsageTimeFor("mine", stopNanos - startNanos);
    }

    @Subscribe
    public void onPlaybackEvent(ModeEvent event) {
        // When the mini player is not initialized, the seek position in event.what is dropped.
        if (((MainController) manager).getMiniPlayer().initialized) {
            ((MainController) manager).getMiniPlayer().setSeekPosition(event.what);
        }
    }

    /**
     * Play queue event
     * @param event Contains the mode, the start index, the list and the queue name
     */
    @Subscribe
    public void onPlayQueueRequest(PlayQueueRequestEvent event) {
        // end is a queue mode, and -1 leaves the mode unchanged. The mode is set before playback
        // starts. With start < 0 and no list, only the mode can change.
        if (event != null) {
            final ArrayList<MusicItem> list = event.items;
            final int start = event.start;
            final int end = event.end;
            final String queue = event.title;
            if (end != -1) {
                getModel().getMusicModel().getPlayback().setPlayMode(end);
            }
            // For example, end 3, start 2 and list null set mode 3 and then play index 2 of the
            // queue already loaded.
            if (start >= 0) {
                // With no list, start indexes the queue that is already loaded.
                if (list == null) {
                    getModel().getMusicModel().getPlayback().playIndex(start);
                } else {
                    // A list given together with a start index is always stored under the name
                    // "local", ignoring event.title.
                    getModel().getMusicModel().setQueue(list, "local");
                    // The queue is replaced before play is called, and both calls receive the same
                    // list object.
                    getModel().getMusicModel().getPlayback().play(start, list);
                }
            } else if (list != null) {
                // With no start index, the list is stored under event.title and plays from its
                // first song.
                getModel().getMusicModel().setQueue(list, queue);
                getModel().getMusicModel().getPlayback().play(0, list);
            }
        }
    }

    /**
     * The filter scheme changed, update the view
     * @param event The filter item
     */
    @Subscribe
    public void onNowPlayingChanged(BaseItemEvent event) {

        // The filter is stored on the model before the filtered songs are reloaded and the
        // controller applies it.
        final LocalModel model = getModel().getLocalModel();
        // The event object itself is stored as the filter; no copy is made.
        model.filter = event;
        model.loadFilteredSongs();

        // The detail view gets the same event after the filtered reload has been requested.
        getViewHolder().showMineDetail(event);
    }

    @Subscribe
    public void onPlaylistAction(PageEvent event) {
        final String playlist = event.label;
        // Count 1 (a playlist's add button) shows the songs the playlist named by the label lacks;
        // count 2 (the manage entry, no label) all songs. Any other count skips both but still
        // shows the local song list.
        switch (event.count) {
            case 1:
                getViewHolder().showSongManage(playlist);
                break;
            case 2:
                getViewHolder().showSongManage(playlist);
                break;
        }
        showScreen(LocalSongController.getInstance());
    }

    /**
     * Removes a track from the queue
     */
    @Subscribe
    public void onTrackRemoved(DialogEvent event) {
        // event.obj must be a MusicItem, or the cast throws ClassCastException.
        getModel().getMusicModel().removeSong(((MusicItem) event.obj).getFilepath());
    }

    /**
     * Sets the song as the ringtone in the background and posts the result
     * @param event Contains the {@link MusicItem} to set as the ringtone
     */
    @Subscribe
    public void onSetRingtone(SetRingtoneEvent event) {
        // With a null song the handler does nothing, and no RingtoneResultEvent is posted.
        if (event.song != null) {
            final MusicItem song = event.song;
            // The song is captured as final for the task. The result reaches subscribers only as a
            // RingtoneResultEvent.
            TaskScheduler.post(1, new Runnable() {
                @Override
                public final void run() {
                    // The activity is fetched when the task runs, not when it was posted, and flag
                    // is the checker's result for that song.
                    boolean flag = SongFileChecker.check(
                            ((MainController) MineController.this.manager).getActivity(), song);
                    RingtoneResultEvent fe = new RingtoneResultEvent();
                    fe.flag = flag;
                    EventBusHelper.postEvent(fe);
                }
            });
        }
    }

    @Subscribe
    public void onFavoriteAdded(final ArtistEvent event) {
        final MusicItem song = event.song;
        // With a null song nothing is changed and nothing is reported.
        if (song != null) {
            // The player's favorite mark changes only when the song is the one currently playing.
            // The favorite itself is keyed by file path.
            if (song.equals(getModel().getMusicModel().getPlayback().getCurrentSong())) {
                getViewHolder().musicFragment.getPlayerView().setFavorite(true);
            }
            getModel().getLocalModel().addFavorite(song.getFilepath());
            // The report is sent once per event after the model update, whether or not the song
            // was already a favorite.
            StatsReporter.reportFavorite(song.getTitle(), song.getArtist(), song.getAlbumName());
        }
    }

    @Subscribe
    public void onFavoriteOrTagChanged(TitleChangeEvent event) {
        final String query = event.query;
        final MusicItem song = event.song;

        // A null song or empty query is ignored. "favorite" removes from favorites; any other
        // query is taken as a playlist id to remove the song from.
        if (song != null && StringUtils.isNotEmpty(query)) {
            if (query.equals("favorite")) {
                // remove from favorite
                if (song.equals(getModel().getMusicModel().getPlayback().getCurrentSong())) {
                    getViewHolder().musicFragment.getPlayerView().setFavorite(false);
                }
                getModel().getLocalModel().removeFavorite(song.getFilepath());
            } else {
                // For example, query "p12" removes the song from the playlist with id "p12";
                // unlike the favorite branch, the player view is not touched.
                getModel().playlistStore.removeSongFromPlaylist(query, song);
            }
        }
    }

    @Subscribe
    public void onAlbumOpen(AlbumPayload ap) {
        // The music list is shown before its fragment receives the album arguments.
        getViewHolder().showMusicList();

        // ap.obj must be an Album, or the cast throws.
        final Album album = (Album) ap.obj;

        Bundle args = new Bundle();
        // "type" carries the ordinal of ListRequest.ALBUM and "keyword" the album's bytes, so the
        // reader must map the int back by ordinal.
        args.putInt("type", ListRequest.ALBUM.ordinal());
        args.putByteArray("keyword", album.toBytes());
        // If the list fragment is missing, the arguments are dropped but the online list is still
        // shown.
        final MusicListFragment f = getViewHolder().getMusicListFragment();
        if (f != null) {
            f.setArguments(args);
        }

        showScreen(OnlineListController.getInstance());
    }

    @Subscribe
    public void onPlaylistOperation(PlaylistOperationEvent event) {
        // A null event.song throws NullPointerException when its id is read.
        final PlaylistItem playlist = event.song;
        final String query = playlist.id;
        // The activity is read once here for the toasts and dialog builders below.
        final Activity activity = ((MainController) this.manager).getActivity();
        // index values 1, 2 and 3 (the ListView choice-mode constants) and 4 mean open, play,
        // delete and rename.
        switch (event.index) {
            case ListView.CHOICE_MODE_SINGLE:
                getViewHolder().showLocalPlaylist(playlist);
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                ArrayList<MusicItem> list = null;
                // "favorite" and "play_most" are built-in lists read from the local model; every
                // other id is looked up in the playlist store.
                if (query.equals("favorite")) {
                    // The list is posted as it is; this method makes no copy of it.
                    list = getModel().getLocalModel().getFavorites();
                } else if (query.equals("play_most")) {
                    list = getModel().getLocalModel().playHistory;
                } else {
                    // Custom playlists are read through logStack().playlistStore, a different path
                    // from the getModel().playlistStore used in onFavoriteOrTagChanged.
                    list = ((MainController) this.manager).logStack().playlistStore
                            .getSongsByFolder(playlist.id);
                }
                // This also guards nextInt, which throws on a bound of 0.
                if (list == null || list.isEmpty()) {
                    YoloToast.makeText(activity, "No songs in playlist " + playlist.title,
                            Toast.LENGTH_SHORT).toast.show();
                    break;
                }

                // Start playing from a random song
                PlayQueueRequestEvent pe = new PlayQueueRequestEvent();
                // end 3 becomes the queue mode in onPlayQueueRequest. Because start is always >= 0
                // and the list is non-null, that handler replaces the queue with this list.
                pe.end = 3;
                pe.items = list;
                // onPlayQueueRequest would store any list with a start index under "local" anyway,
                // so this title has no further effect there.
                pe.title = "local";
                // Gives a start in [0, size), e.g. 0 to 4 for five songs.
                pe.start = new Random().nextInt(list.size());
                // Playback starts when onPlayQueueRequest receives this event, not in this
                // handler.
                EventBusHelper.postEvent(pe);
                break;
            case ListView.CHOICE_MODE_MULTIPLE_MODAL:
                // The built-in lists can be neither deleted nor renamed.
                if (query.equals("favorite")
                        || query.equals("play_most")) {
                    YoloToast.makeText(activity, "Can't delete playlist " + playlist.title,
                            Toast.LENGTH_SHORT).toast.show();
                } else {
                    // An empty playlist is deleted without confirmation. The toast shows the count
                    // returned by delete.
                    if (playlist.songsCount == 0) {
                        // n is whatever deletePlaylist returns, e.g. "Delete 1 playlist".
                        final int n = ((MainController) this.manager).logStack().playlistStore.deletePlaylist(query);
                        YoloToast
                                .makeText(activity, "Delete " + n + " playlist",
                                        Toast.LENGTH_SHORT).toast.show();
                    } else {
                        final Resources res = ((MainController) this.manager).getActivity().getResources();
                        DialogBuilder b = new AlertDialogBuilder(activity);
                        b.setTitle(R.string.playlist_delete_dialog_title);
                        b.message = String.format(
                                res.getString(R.string.playlist_delete_dialog_content),
                                playlist.title);
                        b.setPositiveButton(android.R.string.ok, new ButtonClickListener() {
                            @Override
                            public final void onClick(DialogHost h) {
                                // The manager is read again at click time, not captured when the
                                // dialog is built.
                                final int n = ((MainController) MineController.this.manager)
                                        .logStack().playlistStore.deletePlaylist(query);
                                YoloToast.makeText(((MainController) MineController.this.manager).getActivity(),
                                        "Delete " + n + " playlist",
                                        Toast.LENGTH_SHORT).toast.show();
                            }
                        });
                        // Cancel gets a null listener, so cancelling deletes nothing.
                        b.setNegativeButton(android.R.string.cancel, null);
                        // The delete listener uses query, the playlist id read when the event
                        // arrived, even if the dialog stays open for a while.
                        b.createDialog().dialog.show();
                    }
                }
                break;
            case 4:
                // The same built-in guard as for delete applies to rename.
                if (query.equals("favorite")
                        || query.equals("play_most")) {
                    YoloToast.makeText(activity, "Can't rename playlist " + playlist.title,
                            Toast.LENGTH_SHORT).toast.show();
                } else {
                    final DialogBuilder b = new AlertDialogBuilder(activity);
                    // the listener dismisses the dialog itself once the name is valid
                    b.autoDismiss = false;
                    b.setTitle(R.string.create_playlist);
                    b.setEditText(playlist.title);
                    // The cursor starts at the end of the current title; for example, a
                    // 7-character title puts it after the seventh character.
                    b.setEditSelection(playlist.title.length());
                    b.setPositiveButton(android.R.string.ok, new ButtonClickListener() {
                        @Override
                        public final void onClick(DialogHost h) {
                            final String val = ((EditText) h
                                    .findViewById(R.id.shalog_edittext)).getText()
                                    .toString();
                            // An empty name shows a toast and leaves the dialog open, because
                            // autoDismiss is off.
                            if (StringUtils.isEmpty(val)) {
                                YoloToast.makeText(((MainController) MineController.this.manager).getActivity(),
                                        "Invalid rename!",
                                        Toast.LENGTH_SHORT).toast.show();
                            } else {
                                ((MainController) MineController.this.manager).logStack().playlistStore.renamePlaylist(
                                        query, val);
                                h.dismiss();
                            }
                        }
                    });
                    // The dialog is created only after the positive listener is set, so the
                    // listener is part of what the builder produces.
                    BaseDialog d = b.createDialog();
                    d.dialog.show();
                    d.dialog.getWindow().setSoftInputMode(5);
                }
                break;
        }
    }

    @Subscribe
    public void onLibraryRefresh(GestureEvent event) {
        // A library refresh gesture is passed on as an OpenHotMusicEvent.
        EventBusHelper.postEvent(new OpenHotMusicEvent());
    }

    /**
     * These handlers only forward the event to MainController.
     */
    @Subscribe
    public void onSortEvent(SortEvent event) {
        ((MainController) this.manager).onOpenDownload(event);
    }

    @Subscribe
    public void onTabEvent(TabEvent event) {
        ((MainController) this.manager).onOpenSettings(event);
    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        ((MainController) this.manager).onSwitchTab(event);
    }

    @Subscribe
    public void onExportEvent(ExportEvent event) {
    }

    @Subscribe
    public void onPlayModeEvent(PlayModeEvent event) {
        ((MainController) this.manager).onExactSearch(event);
    }

    @Subscribe
    public void onExactSearchEvent(ExactSearchEvent event) {
        ((MainController) this.manager).onExactSearch(event);
    }

    @Subscribe
    public void onTimerEvent(TimerEvent event) {
        ((MainController) this.manager).openPlayer();
    }

    @Subscribe
    public void onListItemRequest(ListItemRequest event) {
        ((MainController) this.manager).onSongChanged(event);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent event) {
        ((MainController) this.manager).onPlayStarted(event);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent event) {
        ((MainController) this.manager).onPlaybackPaused();
    }

    @Subscribe
    public void onBadgeEvent(BadgeEvent event) {
        ((MainController) this.manager).showPlayListDialog();
    }

    @Subscribe
    public void onColorEvent(ColorEvent event) {
        ((MainController) this.manager).onPlaySong(event);
    }

    @Subscribe
    public void onCountChangedEvent(CountChangedEvent event) {
        ((MainController) this.manager).onPlayerClick(event);
    }

    /**
     * An ErrorEvent only navigates back and shows no message.
     */
    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        ((MainController) this.manager).getViewHolder().goBack();
    }

    @Subscribe
    public void onTitleEvent(TitleEvent event) {
        ((MainController) this.manager).getViewHolder().showHotMusicDetail(event);
        // The title is set before the web view presenter is shown.
        showScreen(WebViewPresenter.getInstance());
    }

    /**
     * A RecommendRequest finishes the activity.
     */
    @Subscribe
    public void onRecommendRequest(RecommendRequest event) {
        ((MainController) this.manager).finishActivity();
    }

    /**
     * A ReportEvent plays the splash animation on the view holder.
     */
    @Subscribe
    public void onReportEvent(ReportEvent event) {
        ((MainController) this.manager).getViewHolder().playSplashAnimation();
    }
}
