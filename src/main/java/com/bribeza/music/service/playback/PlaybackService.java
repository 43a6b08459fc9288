/*
 * Runs background music playback. It holds the playlist and the current index, drives a
 * MusicPlayer, and mirrors the player's state into a foreground notification, lock-screen remote
 * controls and outgoing broadcasts. Control arrives three ways: bound clients call the
 * package-private methods through PlaybackBinder, broadcast intents go through controlReceiver,
 * and the player reports track, state and error changes as Handler messages. Audio focus is
 * requested before starting whenever the last known focus state is a full loss, and it is tracked
 * in audioFocus; later losses pause, duck or release the player, and a gain restores it. Tracks
 * that fail to play are kept in skippedTracks so that automatic advance steps over them.
 */
package com.bribeza.music.service.playback;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.music.MainActivity;
import com.bribeza.music.MusicApplication;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.network.event.DeleteSongEvent;
import com.bribeza.music.network.event.PlaylistChangedEvent;
import com.bribeza.music.network.query.PlaybackErrorMessage;
import com.bribeza.music.network.request.PlayStateMessage;
import com.bribeza.music.network.request.TrackChangedMessage;
import com.bribeza.music.network.request.StatusTextEvent;
import com.bribeza.music.network.request.PlaylistEmptyEvent;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.ModelHub;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.lockscreen.LockScreenActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class PlaybackService
        extends Service
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Outgoing broadcasts: the metadata change carries the track bundle plus INTENT_META_INDEX,
     * the playing broadcast carries the current track, and the error broadcast carries the failed
     * track.
     */
    public static final String ACTION_META_CHANGED = "com.bribeza.music.PlaybackService.metachanged";
    public static final String ACTION_PAUSED = "com.bribeza.music.PlaybackService.pause";
    public static final String ACTION_PLAYING = "com.bribeza.music.PlaybackService.play";
    public static final String ACTION_PLAYBACK_ERROR = "com.bribeza.music.PlaybackService.error";
    public static final String EXTERNAL_AUTOSLEEP = "com.bribeza.music.PlaybackService.external.autosleep";

    /**
     * Actions received by controlReceiver. INTERNAL_PLAY and INTERNAL_PLAY_PAUSE have no branch of
     * their own, so both reach the final else branch and call resume(), which toggles.
     */
    public static final String INTERNAL_PLAY = "com.bribeza.music.PlaybackService.internal.play";
    public static final String INTERNAL_PLAY_PAUSE = "com.bribeza.music.PlaybackService.internal.playorpause";
    public static final String INTERNAL_NEXT = "com.bribeza.music.PlaybackService.internal.next";
    public static final String INTERNAL_PREVIOUS = "com.bribeza.music.PlaybackService.internal.previous";
    public static final String INTERNAL_PAUSE = "com.bribeza.music.PlaybackService.internal.pause";
    public static final String INTERNAL_STOP = "com.bribeza.music.PlaybackService.internal.stop";
    public static final String INTERNAL_UPDATE = "com.bribeza.music.PlaybackService.internal.update";
    public static final String INTENT_META_INDEX = "com.bribeza.music.PlaybackService.meta.index";
    /**
     * Name of a file under getFilesDir(). removeTrack appends to it the paths of tracks that it
     * drops from the playlist without deleting them from storage.
     */
    private static final String FAILED_CACHE_FILE = "ffa2e85628b75c84";
    private static final String NOTIFICATION_CHANNEL = "playback";
    /**
     * Values of msg.what that the MusicPlayer posts to handler; each one maps to a single callback
     * in handleMessage.
     */
    protected static final int TRACK_CHANGED = 1;
    protected static final int PLAYSTATE_CHANGED = 2;
    protected static final int PLAY_NEXT = 3;
    protected static final int PLAY_ERROR = 4;
    protected static final int POST_STATUS = 5;

    ImageSize albumArtSize;

    MusicPlayer player;

    // Various data related to playback
    int playIndex; // -1 when no track is selected
    /**
     * Chooses how advance moves the index. Modes 1 and 3 always step forward, and mode 2 stays on
     * the same track unless the skip is explicit. onCreate starts it at 3.
     */
    int repeatMode;
    /**
     * Last focus value seen. onCreate starts it at AUDIOFOCUS_LOSS so that the first playAt or
     * resume requests focus.
     */
    int audioFocus;
    private boolean wasPlayingBeforeLoss; // whether playback was active when audio focus was lost

    /**
     * Holds MusicItem objects. It is the list the caller passed to setPlaylist, not a copy, and
     * removeTrack and replaceCurrentTrack change it in place. Null or empty means there is nothing
     * to play.
     */
    ArrayList playlist;
    /**
     * Tracks that failed to play. advance(false) steps past them, setPlaylist prunes the ones no
     * longer in the playlist, and removeTrack drops removed paths from it.
     */
    private ArrayList skippedTracks = new ArrayList();

    private WifiManager.WifiLock wifiLock;
    private AudioManager audioManager;
    private RemoteControlClient remoteControlClient;
    private ComponentName mediaButtonReceiver;

    /**
     * Tells whether startForeground has already been called, so that later refreshes go through
     * notify instead.
     */
    private boolean isForeground; // whether this service is in Foreground state
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private RemoteViews notificationViews;
    /**
     * Created on first error and then reused, so titles from successive failures collect in one
     * task.
     */
    private ErrorToastTask errorNotifier;

    /**
     * Dispatches MusicPlayer callbacks on the looper of the thread that built the service, so
     * playlist edits and state reactions all run on that one thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case TRACK_CHANGED:
                    onTrackChanged((TrackChangedMessage) msg.obj);
                    break;
                case PLAYSTATE_CHANGED:
                    onPlayStateChanged((PlayStateMessage) msg.obj);
                    break;
                case POST_STATUS:
                    postStatus((String) msg.obj);
                    break;
                case PLAY_NEXT:
                    playNext();
                    break;
                case PLAY_ERROR:
                    onPlaybackError((PlaybackErrorMessage) msg.obj);
                    break;
            }
        }
    };

    /**
     * Handles notification buttons, relayed media keys, headphone unplug and screen-off. After any
     * action, a "stat_action" extra, if present, is reported as a player event.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stop and autosleep both drop the notification. While ModelHub.active is set, the
            // player is only stopped and the service stays; otherwise the service shuts down. Only
            // an explicit stop also cancels the sleep timer.
            if (action.equals(INTERNAL_STOP)) {
                leaveForeground();
                if (ModelHub.active) {
                    player.stop(false);
                } else {
                    shutdown();
                }

                ((MusicApplication) getApplication()).getModel().cancelSleep();
            } else if (action.equals(EXTERNAL_AUTOSLEEP)) {
                leaveForeground();
                if (ModelHub.active) {
                    player.stop(false);
                } else {
                    shutdown();
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                || action.equals(INTERNAL_PAUSE)) {
                player.pause();
            } else if (action.equals(INTERNAL_NEXT)) {
                advance(true);
            } else if (action.equals(INTERNAL_PREVIOUS)) {
                playPrevious();
            } else if (action.equals(INTERNAL_UPDATE)) {
                updateMetadata();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Shows the lock-screen activity unless focus was lost fully or transiently, so a
                // screen turned off during a call or another app's playback does not bring it up.
                if (audioFocus != AudioManager.AUDIOFOCUS_LOSS
                    && audioFocus != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    Intent lsIntent = new Intent(PlaybackService.this, LockScreenActivity.class);
                    lsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lsIntent);
                }
            } else {
                resume();
            }
            String stat_action = intent.getStringExtra("stat_action");
            if (null != stat_action) {
                StatsReporter.reportPlayerEvent(stat_action);
            }
        }
    };

    @Override
    public void onCreate() {
        albumArtSize = new ImageSize(960, 960);
        SessionTracker.onLaunch();

        // noinspection MagicConstant
        playIndex = -1;
        // noinspection MagicConstant
        audioFocus = AudioManager.AUDIOFOCUS_LOSS;

        // The player receives the handler before initPlayer, so its callbacks already have
        // somewhere to go.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        player = new MusicPlayer(handler);
        player.initPlayer();


        // Initialize the remote control client for API14+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mediaButtonReceiver = new ComponentName(getPackageName(),
                RemoteControlEventReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 0,
                mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
            remoteControlClient = new RemoteControlClient(broadcast);
            remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }

        // Released again in onPlayStateChanged when the player pauses, goes idle or is released.
        wifiLock =
            ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "com.bribeza.music.service.playback.wifilock");

        // Initialize a notification builder
        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

        notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later the channel must exist before any notification is posted under
        // NOTIFICATION_CHANNEL; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(INTERNAL_PLAY);
        intentfilter.addAction(INTERNAL_PAUSE);
        intentfilter.addAction(INTERNAL_STOP);
        intentfilter.addAction(INTERNAL_NEXT);
        intentfilter.addAction(INTERNAL_PREVIOUS);
        intentfilter.addAction(INTERNAL_PLAY_PAUSE);
        intentfilter.addAction(INTERNAL_UPDATE);
        intentfilter.addAction(EXTERNAL_AUTOSLEEP);
        intentfilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered as not exported, so apart from system broadcasts it receives only this app's
        // intents, including the notification's PendingIntents and the media-button relay.
        registerReceiver(controlReceiver, intentfilter, RECEIVER_NOT_EXPORTED);

        isForeground = false;
        repeatMode = 3;

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlaybackBinder(this);
    }

    /**
     * Refreshes the current track entry, the notification when in the foreground, and the
     * lock-screen metadata. It returns without changes when there is no playlist, no selection or
     * no track.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) final void updateMetadata() {
        if (playlist == null || playIndex < 0) {
            return;
        }
        MusicItem currentMusic = getCurrentTrack();
        if (currentMusic != null && StringUtils.isEmpty(currentMusic.getFilepath())) {
            currentMusic = MusicDao.findSongByPath(currentMusic.getFilepath());
        }
        if (currentMusic == null) {
            return;
        }
        // Writes the looked-up item back into the playlist so later reads of the current track see
        // the same object.
        replaceCurrentTrack(currentMusic);
        if (isForeground) {
            showNotification(buildNotification());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (remoteControlClient != null) {
                // Update the remote controls
                RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(false);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentMusic.getTitle());
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                    currentMusic.getArtist());
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                    currentMusic.getAlbumName());
                editor.apply();
            }
        }
    }


    /**
     * Removes the specified track from the playlist
     */
    final void removeTrack(String path, boolean removeFromSD) {
        // Matching is by file path, and the first match wins. A path that is not in the playlist
        // leaves every piece of state untouched.
        if (playlist == null) {
            return;
        }
        MusicItem target = null;
        for (final MusicItem track : (ArrayList<MusicItem>) playlist) {
            if (path.equals(track.getFilepath())) {
                target = track;
                break;
            }
        }
        final int index = playlist.indexOf(target);
        if (index == -1) {
            return;
        }

        // Also forgets the track's failure so that the skip list only holds tracks that are still
        // present.
        for (final MusicItem track : (ArrayList<MusicItem>) skippedTracks) {
            if (path.equals(track.getFilepath())) {
                skippedTracks.remove(track);
                break;
            }
        }

        playlist.remove(target);
        // Removing the last item stops and releases playback, leaves the foreground and cancels
        // the sleep timer. playIndex is left unchanged here.
        if (playlist.size() == 0) {
            leaveForeground();

            player.stop(true);

            ((MusicApplication) getApplication()).getModel().cancelSleep();

            return;
        }

        // Removing an item before the current one shifts the index down to keep the same track:
        // playing 3 and removing 1 gives 2. Removing the current item lets the next one slide into
        // its slot, and the modulo wraps it to 0 when it was last: with 5 items, playing 4 and
        // removing 4 leaves 4 items and 4 % 4 = 0. That slot then plays if playback was active and
        // is only queued otherwise.
        if (playIndex != -1 && index <= playIndex) {
            if (index == playIndex) {
                playIndex = playIndex % playlist.size();

                if (isPlaying()) {
                    playAt(playIndex);
                } else {
                    prepareAt(playIndex);
                }
            } else {
                playIndex--;
            }
        }

        // When the file stays on storage, its path is appended to FAILED_CACHE_FILE through
        // TaskScheduler; a failed write is only logged.
        if (!removeFromSD) {
            TaskScheduler.schedule(0, new Runnable() {
                @Override
                public void run() {
                    File file =
                        new File(getFilesDir(), FAILED_CACHE_FILE);
                    try {
                        FileUtils.writeLines(file, new String[]{path}, true);
                    } catch (Throwable e) {
                        ExceptionUtils.logError(e);
                    }
                }
            });
        }
        // Listeners reload the playlist after any successful removal, including the emptying case,
        // which returns before this line.
        EventBusHelper.postEvent(new PlaylistChangedEvent());
    }

    private void removeDeletedTrack(String path) {
        removeTrack(path, true);
    }

    /**
     * Rebuilds the remote views on each call. A tap opens MainActivity and the four buttons
     * broadcast INTERNAL_ actions. The title and artist come from a fresh database lookup of the
     * current track, and the play button icon follows player.state. Album art loads synchronously
     * and falls back to a grey default.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private Notification buildNotification() {
        Intent showPlayer = new Intent(this, MainActivity.class);
        PendingIntent pendingintent =
                PendingIntent.getActivity(this, 0, showPlayer,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingintent);

        PendingIntent stoppending = PendingIntent.getBroadcast(this, 0,
            new Intent(INTERNAL_STOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent previousending = PendingIntent.getBroadcast(this, 0,
            new Intent(INTERNAL_PREVIOUS).putExtra("stat_action", "noti_prev"),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // All four PendingIntents use request code 0, but their actions differ, so they remain
        // separate intents. FLAG_UPDATE_CURRENT refreshes their extras.
        PendingIntent Pauseending = PendingIntent.getBroadcast(this, 0,
            new Intent(INTERNAL_PLAY_PAUSE).putExtra("stat_action", "noti_playpause"),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent nextpending = PendingIntent.getBroadcast(this, 0,
            new Intent(INTERNAL_NEXT).putExtra("stat_action", "noti_next"),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationViews =
            new RemoteViews(this.getPackageName(), R.layout.music_notification_layout);
        notificationViews.setOnClickPendingIntent(R.id.notification_previous, previousending);
        notificationViews.setOnClickPendingIntent(R.id.notification_play, Pauseending);
        notificationViews.setOnClickPendingIntent(R.id.notification_next, nextpending);
        notificationViews.setOnClickPendingIntent(R.id.notification_stop, stoppending);

        MusicItem song = getCurrentTrack();
        if (song != null) {
            song = MusicDao.findSongByPath(song.getFilepath());
        }
        if (song != null) {
            replaceCurrentTrack(song);
            notificationViews.setTextViewText(R.id.notification_line_one, song.getTitle());
            notificationViews.setTextViewText(R.id.notification_line_two, song.getArtist());
        }

        if (player.state == MusicPlayer.STATE_STARTED) {
            notificationViews.setImageViewResource(R.id.notification_play,
                R.drawable.btn_playback_pause_light);
        } else {
            notificationViews.setImageViewResource(R.id.notification_play,
                R.drawable.btn_playback_play_light);
        }

        notificationBuilder.setContent(notificationViews);
        Notification notification = notificationBuilder.build();
        // Raises priority through the field that exists on each API level, so the notification
        // sorts near the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification.flags = notification.flags | Notification.FLAG_HIGH_PRIORITY;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification.contentView = notificationViews;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notificationViews.setViewVisibility(R.id.ll_notifi_click, View.GONE);
        }
        if (song != null) {
            // Loads album art on the calling thread from a file URI. A null or recycled bitmap
            // falls back to the default image.
            final Bitmap bmp = ImageLoaderHelper
                    .loadImageSync(
                    ImageDownloader.Scheme.FILE
                                .wrap(song.getAlbumArt()),
                            new ImageSize(0,
                                    0),
                            ImageLoaderHelper.noFadeOptions);
            if (bmp != null && !bmp.isRecycled()) {
                notificationViews.setImageViewBitmap(R.id.notification_image, bmp);
            } else {
                notificationViews.setImageViewResource(R.id.notification_image, R.drawable.default_album_gray);
            }
        } else {
            notificationViews.setImageViewResource(R.id.notification_image, R.drawable.default_album_gray);
        }
        return notification;
    }

    private void showNotification(Notification notification) {
        try {
            // Uses the same id, Integer.MAX_VALUE, as startForeground, so this replaces the
            // foreground notification rather than adding a second one. Failures are only logged.
            notificationManager.notify(Integer.MAX_VALUE, notification);
        } catch (Throwable e) {
            ExceptionUtils.logError(e);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) public void onDestroy() {
        SessionTracker.onRestore();
        // Undoes the registrations made in onCreate and marks the remote control client stopped
        // before unregistering it.
        unregisterReceiver(controlReceiver);

        audioManager.abandonAudioFocus(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
        super.onDestroy();
    }


    /**
     * Sets the current playlist
     */
    final void setPlaylist(ArrayList list) {
        // A null or empty list resets the selection to -1, stops the player and forgets all skips.
        // Otherwise playIndex is kept as is, so callers must set it first.
        playlist = list;
        if (playlist != null && playlist.size() != 0) {
            // keep only the skipped tracks that are still in the new playlist
            ArrayList newList = new ArrayList(skippedTracks);
            skippedTracks.clear();
            for (final MusicItem track : (ArrayList<MusicItem>) newList) {
                if (playlist.contains(track)) {
                    skippedTracks.add(track);
                }
            }
            newList.clear();
        } else {
            playIndex = -1;
            leaveForeground();
            player.stop(true);
            skippedTracks.clear();
        }
    }

    final void setPlaylistAndPlay(int index, ArrayList list) {
        // The index is stored before setPlaylist because an empty list resets it to -1. An
        // out-of-range index is still stored, but nothing plays.
        playIndex = index;
        setPlaylist(list);
        if (playlist != null && playIndex >= 0 && playIndex < playlist.size()) {
            playAt(playIndex);
        }
    }

    final void setPlaylistAndPrepare(int index, ArrayList list) {
        // Same as setPlaylistAndPlay, but it only queues the track through playQueued without
        // requesting focus.
        playIndex = index;
        setPlaylist(list);
        if (playlist != null && playIndex >= 0 && playIndex < playlist.size()) {
            player.playQueued((MusicItem) playlist.get(playIndex));
        }
    }

    /**
     * Play the song at the given index
     */
    final void playAt(int index) {
        // An invalid index is ignored entirely. Focus is requested only when the last known state
        // is a full loss; a result other than 1 (AUDIOFOCUS_REQUEST_GRANTED) leaves the player
        // untouched. A null item resumes the loaded track instead of loading one.
        if (playlist == null || index < 0 || index >= playlist.size()) {
            return;
        }
        playIndex = index;
        if (playIndex != -1) {
            MusicItem track = (MusicItem) playlist.get(playIndex);
            if (audioFocus == AudioManager.AUDIOFOCUS_LOSS) {
                if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == 1) {
                    if (track != null) {
                        player.play(track);
                    } else {
                        player.resume();
                    }
                }
            } else {
                if (track != null) {
                    player.play(track);
                } else {
                    player.resume();
                }
            }
        }
    }

    /**
     * Play the previous song, wrapping to the end of the playlist
     */
    final void playPrevious() {
        // Wraps around from the first item: with 5 items and index 0, the index becomes 4.
        if (playlist != null && playlist.size() != 0) {
            playIndex--;
            if (playIndex == -1) {
                playIndex = playlist.size() - 1;
            }
            playAt(playIndex);
        }
    }

    final void seekTo(int position) {
        // Seeks only once the player is past the released, idle and initialized states. Errors
        // from the player are logged, not thrown.
        if (player.state != MusicPlayer.STATE_RELEASED && player.state != MusicPlayer.STATE_IDLE && player.state != MusicPlayer.STATE_INITIALIZED) {
            try {
                player.holder.seekTo(position);
            } catch (Exception e) {
                ExceptionUtils.logError(e);
            }
        }
    }

    final void applyEffect(int value) {
        // initIfIdle runs before the equalizer mode is set.
        player.initIfIdle();
        player.equalizer.setMode(value);
    }

    final int getDuration() {
        int duration;
        // Returns -1 in the same states in which seekTo does nothing; otherwise it reads from the
        // backend that useApollo selects. getPosition follows the same rule.
        if (player.state != MusicPlayer.STATE_RELEASED && player.state != MusicPlayer.STATE_IDLE && player.state != MusicPlayer.STATE_INITIALIZED) {
            duration = player.holder.useApollo ? player.holder.apolloPlayer.getDuration()
                : player.holder.systemPlayer.getDuration();
        } else {
            duration = -1;
        }
        return duration;
    }

    final int getPosition() {
        int position;
        if (player.state != MusicPlayer.STATE_RELEASED && player.state != MusicPlayer.STATE_IDLE && player.state != MusicPlayer.STATE_INITIALIZED) {
            position = player.holder.useApollo ? player.holder.apolloPlayer.getCurrentPosition()
                : player.holder.systemPlayer.getCurrentPosition();
        } else {
            position = -1;
        }
        return position;
    }

    final boolean isPaused() {
        return player.state == MusicPlayer.STATE_PAUSED;
    }

    final ArrayList getPlaylistCopy() {
        // A shallow clone, so callers can reorder their copy without touching the service's list
        // but still share the MusicItem objects. Returns a new empty list when there is no
        // playlist.
        return playlist == null ? new ArrayList() : (ArrayList) playlist.clone();
    }


    /**
     * Toggles playback of the current track
     */
    final void resume() {
        // Does nothing without a selection. Focus is requested only when starting from a
        // non-started state after a full loss, so pausing never asks for it.
        if (playIndex != -1) {
            if (player.state != MusicPlayer.STATE_STARTED && audioFocus == AudioManager.AUDIOFOCUS_LOSS) {
                if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == 1) {
                    player.togglePlayPause();
                }
            } else {
                player.togglePlayPause();
            }
        }
    }

    /**
     * Advance to the next song in the playlist
     */
    final void advance(boolean skipCurrentTrack) {
        // With skipCurrentTrack true (an explicit next), the index moves one step and
        // skippedTracks is not consulted. With false (end of track or an error), failed tracks are
        // stepped over as well. For example, 3 items at index 2 in mode 1 gives 3, which wraps to
        // 0.
        if (playlist == null || playlist.size() == 0) {
            return;
        }

        switch (repeatMode) {
            case 1:
            case 3:
                playIndex++;
                break;
            case 2:
                if (skipCurrentTrack) {
                    playIndex++;
                }
                break;
        }
        if (playIndex == playlist.size()) {
            playIndex = 0;
        }

        if (!skipCurrentTrack) {
            // When the playlist has no more items than the skip list, every track is treated as
            // failed: playback stops and the index becomes -1, so the playAt call below returns
            // without acting.
            if (playlist == null || playIndex < 0 || playIndex >= playlist.size()
                || playlist.size() <= skippedTracks.size()) {
                playIndex = -1;
                leaveForeground();
                player.stop(true);
            } else {
                MusicItem track = (MusicItem) playlist.get(playIndex);
                while (skippedTracks.contains(track)) {
                    playIndex++;
                    if (playIndex == playlist.size()) {
                        playIndex = 0;
                    }
                    track = (MusicItem) playlist.get(playIndex);
                }
            }
        }

        playAt(playIndex);
    }

    final MusicItem getCurrentTrack() {
        // Null unless playIndex points inside a non-null playlist.
        return (playlist == null || playlist.size() <= playIndex || playIndex < 0) ? null
            : (MusicItem) playlist.get(playIndex);
    }

    private void replaceCurrentTrack(MusicItem newTrack) {
        if (playlist == null || playlist.size() <= playIndex || playIndex < 0) {
            return;
        }
        // Replaces the item in place; it does not move the selection or notify anyone.
        playlist.set(playIndex, newTrack);
    }

    final void prepareAt(int index) {
        // Selects the index and queues the track without starting it or requesting focus.
        if (index < playlist.size()) {
            playIndex = index;
            player.playQueued((MusicItem) playlist.get(playIndex));
        }
    }

    final boolean isPlaying() {
        // && binds tighter than ||: true when the player is started, or when it is initialized
        // with its playing flag set.
        return player.state == MusicPlayer.STATE_STARTED || player.state == MusicPlayer.STATE_INITIALIZED
            && player.playing;
    }

    final void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    final void leaveForeground() {
        isForeground = false;
        // stopForeground(true) also removes the notification; isForeground is cleared so the next
        // start calls startForeground again.
        stopForeground(true);
    }

    final void shutdown() {
        // Drops the notification, releases the player and ends the service.
        leaveForeground();
        player.release();
        stopSelf();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The new value is stored before acting, so playAt and resume see it. Each loss records
        // whether playback was active: a full loss releases the player, a transient loss pauses
        // it, and ducking lowers the volume to 0.2.
        switch (audioFocus = focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                wasPlayingBeforeLoss = isPlaying();
                player.release();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                wasPlayingBeforeLoss = isPlaying();
                if (playIndex != -1) {
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                wasPlayingBeforeLoss = isPlaying();
                if (player.state == MusicPlayer.STATE_STARTED) {
                    player.setVolume(0.2f, 0.2f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // On gain, a paused player resumes if it had been playing, and a started one only
                // gets its volume back; both return there. A released player is re-initialized,
                // and an idle one falls through unchanged; in both cases the current track
                // restarts only if it had been playing. Any other state is left alone.
                switch (player.state) {
                    case MusicPlayer.STATE_IDLE:
                        break;
                    case MusicPlayer.STATE_PAUSED:
                        if (wasPlayingBeforeLoss) {
                            resume();
                        }
                        // fall through
                    case MusicPlayer.STATE_STARTED:
                        player.setVolume(1.0f, 1.0f);
                        return;
                    case MusicPlayer.STATE_RELEASED:
                        player.initPlayer();
                        break;
                    default:
                        return;
                }
                if (playlist != null && playlist.size() != 0 && wasPlayingBeforeLoss) {
                    playAt(playIndex);
                }
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) public void onTaskRemoved(Intent rootIntent) {
        // Removing the task from recents stops playback and ends the service.
        shutdown();
        super.onTaskRemoved(rootIntent);
    }

    protected final void onTrackChanged(TrackChangedMessage music) {
        // A non-null item is broadcast together with the current index, and the notification and
        // lock screen are refreshed; a null item means nothing is left to play.
        MusicItem musicItem = (MusicItem) music.obj;
        if (musicItem != null) {
            Intent intent = new Intent(ACTION_META_CHANGED);
            Bundle bundle = new Bundle();
            MusicItem.toBundle(musicItem, bundle);
            intent.putExtras(bundle);
            intent.putExtra(INTENT_META_INDEX, playIndex);
            sendBroadcast(intent);
            updateMetadata();
        } else {
            EventBusHelper.postEventQuietly(new PlaylistEmptyEvent());
        }
    }

    protected final void onPlayStateChanged(PlayStateMessage message) {
        switch (message.what) {
            case MusicPlayer.STATE_STARTED:
                // On start, the current track is broadcast, focus is requested again, and the
                // first start promotes the service to the foreground with the notification.
                Intent playingIntent = (new Intent(ACTION_PLAYING));
                Bundle bundle = new Bundle();
                MusicItem meta = getCurrentTrack();
                MusicItem.toBundle(meta, bundle);
                playingIntent.putExtras(bundle);
                sendBroadcast(playingIntent);//to public broadcast
                audioFocus =
                        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                // Show realtime Notification
                if (!isForeground) {
                    startForeground(Integer.MAX_VALUE, buildNotification());
                    isForeground = true;
                } else {
                    showNotification(buildNotification());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
                break;
            // Released, idle and paused all count as not playing: listeners hear pause, the wifi
            // lock is freed, and the lock screen shows stopped only for released and paused
            // otherwise.
            case MusicPlayer.STATE_RELEASED:
            case MusicPlayer.STATE_IDLE:
            case MusicPlayer.STATE_PAUSED:
                sendBroadcast(new Intent(ACTION_PAUSED));
                if (wifiLock.isHeld()) {
                    wifiLock.release();//release wifi
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (message.what == MusicPlayer.STATE_RELEASED) {
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                    } else {
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    }
                }
                if (isForeground) {
                    showNotification(buildNotification());
                }
                break;
            case MusicPlayer.STATE_PREPARED:
                // A track that was prepared only to be queued, not to play, is reported as paused
                // so listeners do not show it as playing.
                if (!player.playing) {
                    sendBroadcast(new Intent(ACTION_PAUSED));
                }
                break;
            default:
        }

    }

    protected final void playNext() {
        advance(false);
    }

    protected final void onPlaybackError(PlaybackErrorMessage params) {
        MusicItem song = params.song;
        String errorType = params.errorType;
        boolean wasPlaying = params.wasPlaying;
        String errorCode = params.errorCode;
        String fileType = params.fileType;
        String md5 = params.md5;

        // A missing title becomes an empty string so that the notice still counts the failure.
        String title = song != null ? song.getTitle() : null;
            if (title == null) {
                title = "";
            }
            if (errorNotifier == null) {
                errorNotifier = new ErrorToastTask(this);
            }
            // Each new error cancels the pending notice and schedules it again after 500.
            TaskScheduler.cancel(errorNotifier);
            errorNotifier.addFailedSong(title);
            // errors arriving within the delay are merged into one notice
            TaskScheduler.schedule(2, errorNotifier, 500);

        // Recorded once, so advance(false) steps past this track from now on.
        if (song != null) {
            if (!skippedTracks.contains(song)) {
                skippedTracks.add(song);
            }
        }

        Intent intent = new Intent(ACTION_PLAYBACK_ERROR);
        Bundle bundle = new Bundle();
        MusicItem.toBundle(song, bundle);
        intent.putExtras(bundle);
        sendBroadcast(intent);

        // Moves on only if the track had been playing, stepping over every failed track; the
        // removal below then adjusts the index for the dropped entry.
        if (wasPlaying) {
            advance(false);
        }

        // A missing or zero-size file is removed from the playlist, left on storage with its path
        // logged, and announced as deleted; any other error is reported to stats with its code,
        // file type and md5.
        if ("not_exist".equals(errorType)
            || "size0".equals(errorType)) {
            removeTrack(song.getFilepath(), false);
            EventBusHelper.postEventSafely(new DeleteSongEvent(song));
        } else {
            StatsReporter.reportPlayError(errorType, errorCode, fileType, md5);
        }
    }

    public static void postStatus(String text) {
        // Static and stateless; POST_STATUS messages from the player arrive here and go out as a
        // StatusTextEvent on the event bus.
        EventBusHelper.postEventSafely(new StatusTextEvent(text));
    }

}
