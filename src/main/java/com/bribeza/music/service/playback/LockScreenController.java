/*
 * Keeps the lock screen activity in sync with the playback service and forwards its button taps.
 * The constructor prepares a broadcast receiver and filter. start registers the receiver, fills in
 * time and date and binds to the service; stop undoes both, so the two must be called in pairs.
 * Once bound, refresh pulls the current song and play state. Later metadata broadcasts go through
 * handleMetaChanged to updateTrackInfo, which redraws only when the file path changes, while
 * minute ticks and date changes update the clock text.
 */
package com.bribeza.music.service.playback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.SwipeBackLayout;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.library.store.MediaStoreSource;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.lockscreen.LockScreenActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.Calendar;
import java.util.Date;

public final class LockScreenController implements View.OnClickListener {
    /**
     * Path of the track on screen; used both to skip redundant redraws and as the key for the
     * favorite toggle.
     */
    private String currentPath;
    LockScreenActivity activity;
    Calendar calendar;
    /**
     * Non-null only while the service is connected; every command path checks it, so taps before
     * binding do nothing beyond the stats event.
     */
    PlaybackControl playbackBinder;
    private BroadcastReceiver receiver;
    private Intent serviceIntent;
    private IntentFilter filter;

    /**
     * Its getLyrics is called with each new track's path in updateTrackInfo.
     */
    private LyricsModel playStats = new LyricsModel();

    /**
     * Controls the slide lock screen.
     *
     * @param activity : the lock screen activity to control
     */
    public LockScreenController(final LockScreenActivity activity) {
        this.activity = activity;
        calendar = Calendar.getInstance();
        Context context = AppContext.context;
        Context appContext = AppContext.appContext;
        serviceIntent = new Intent(appContext, PlaybackService.class);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A metadata broadcast carries the song in its extras; the pause and play
                // broadcasts switch the button icon, so the icon follows the service rather than
                // the tap.
                if (action.equals("com.bribeza.music.PlaybackService.metachanged")) {
                    MusicItem song = MusicItem.fromBundle(intent.getExtras());
                    handleMetaChanged(song);
                } else if (action.equals("com.bribeza.music.PlaybackService.pause")) {
                    activity.showPlayButton();
                } else if (action.equals("com.bribeza.music.PlaybackService.play")) {
                    activity.showPauseButton();
                } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // kk formats hours 1 to 24, giving a 24-hour clock.
                    setTime(DateFormat.format("kk:mm", calendar));
                } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                    updateDate();
                }
            }
        };

        filter = new IntentFilter();
        filter.addAction("com.bribeza.music.PlaybackService.metachanged");
        filter.addAction("com.bribeza.music.PlaybackService.pause");
        filter.addAction("com.bribeza.music.PlaybackService.play");
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
    }

    public void unlockScreen() {
        SwipeBackLayout swipeLayout =
                (SwipeBackLayout) activity.findViewById(R.id.lockscreen_root);
        swipeLayout.slideOut();
    }

    public void start() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        setTime(DateFormat.format("kk:mm", calendar));
        setDate(DateFormat.format("MMMM d EEEE", new Date()));
        Context context = AppContext.context;
        // Registering here and unregistering in stop means no updates arrive while the activity is
        // stopped.
        AppContext.appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        context = AppContext.context;
        // With flags 0 the service is not created; the connection only fires if the playback
        // service is already running.
        AppContext.appContext.bindService(serviceIntent, serviceConnection, 0);
    }

    public void stop() {
        // Unbinding is skipped when the connection never came up, since no binder was stored; the
        // receiver is always unregistered, so stop must follow start.
        if (playbackBinder != null) { // Unbind music service
            AppContext.appContext.unbindService(serviceConnection);
            playbackBinder = null;
        }
        AppContext.appContext.unregisterReceiver(receiver);
    }

    public void release() {
    }

    /**
     * @return position in the track in milliseconds, or -1 if the playback service is not bound.
     */
    public int getProgress() {
        if (playbackBinder != null) {
            return playbackBinder.getProgress();
        } else {
            return -1;
        }
    }

    /**
     * Called from onServiceConnected to fill in the screen without waiting for the next broadcast.
     */
    public void refresh() {
        if (playbackBinder != null) {
            MusicItem song = playbackBinder.getCurrentSong();
            handleMetaChanged(song);

            if (playbackBinder.isPlaying()) {
                activity.showPauseButton();
            } else {
                activity.showPlayButton();
            }
        }
    }

    /**
     * A song found in the database is shown from its stored record, with the broadcast's duration
     * copied onto it; an unknown song is shown only when the media source is a MediaStoreSource,
     * and ignored otherwise.
     */
    private void handleMetaChanged(MusicItem song) {
        if (song != null && StringUtils.isNotEmpty(song.getFilepath())) {
            int duration = song.getDuration();

            MusicItem existingSong = MusicDao.findSongByPath(song.getFilepath());
            if (existingSong != null) {
                existingSong.setDuration(duration);
                updateTrackInfo(existingSong);
            } else {
                if (MediaSourceManager.getInstance().getSolution() instanceof MediaStoreSource) {
                    updateTrackInfo(song);
                }
            }
        }
    }

    private void updateTrackInfo(MusicItem song) {
        // The same path again, as when refresh follows a metadata broadcast, does not reload art,
        // lyrics or favorite state.
        if (currentPath == null || !currentPath.equals(song.getFilepath())) {
            currentPath = song.getFilepath();

            String title = song.getTitle();
            String caption;
            // Text from the first opening parenthesis onward is dropped: "Song (Live)" becomes
            // "Song " with its trailing space.
            if (title.contains("(")) {
                caption = title.substring(0, title.indexOf("("));
            } else {
                caption = title;
            }

            activity.setTitle(caption);
            activity.setArtist(song.getArtist());
            activity.loadAlbumBackground(ImageDownloader.Scheme.FILE.wrap(song.getAlbumArt()));
            activity.setCover(song);
            activity.setLyricTrack(currentPath);
            playStats.getLyrics(currentPath);
            activity.setFavorite(MusicDao.isFavorite(song.getFilepath()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lockscreen_pre_button:
                StatsReporter.reportPlayerEvent("lc_pre");
                if (playbackBinder != null) {
                    playbackBinder.previous();
                }
                break;

            // The play button always calls the binder's pause; the shown icon is changed by the
            // pause and play broadcasts.
            case R.id.lockscreen_play_button:
                StatsReporter.reportPlayerEvent("lc_playpause");
                if (playbackBinder != null) {
                    playbackBinder.pause();
                }
                break;

            case R.id.lockscreen_next_button:
                StatsReporter.reportPlayerEvent("lc_next");
                if (playbackBinder != null) {
                    playbackBinder.next();
                }
                break;

            case R.id.lockscreen_fav_button:
                StatsReporter.reportPlayerEvent("lc_fav");
                // The toggle reads the stored favorite state rather than the icon, writes the
                // opposite state and then sets the icon to match.
                if (currentPath != null) {
                    if (MusicDao.isFavorite(currentPath)) {
                        MusicDao.deleteFavorite(currentPath);
                        activity.setFavorite(false);
                    } else {
                        MusicDao.insertFavorite(currentPath);
                        activity.setFavorite(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    protected void updateDate() {
        setDate(DateFormat.format("MMMM d EEEE", new Date()));
    }

    private void setTime(CharSequence time) {
        activity.setTimeText(time);
    }

    private void setDate(CharSequence date) {
        activity.setDateText(date);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service clears the binder, so commands become no-ops, and closes the lock
            // screen layout.
            playbackBinder = null;
            SwipeBackLayout swipeLayout = (SwipeBackLayout) activity.findViewById(R.id.lockscreen_root);
            swipeLayout.close();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackBinder = (PlaybackControl) service;
            refresh();
        }

    };
}
