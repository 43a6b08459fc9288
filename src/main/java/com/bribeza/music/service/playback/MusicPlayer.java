/*
 * Plays tracks through a PlayerHolder and reports every state change and error to the service as
 * messages on the given Handler. Opening a track sets STATE_INITIALIZED, fades out any playing
 * track through FadeInListener, then sets the data source and prepares asynchronously, with the
 * prepare callback in MediaPlayerListener. Pause and start ramp the volume through
 * FadeOutListener. After construction, stop or a failure the state is STATE_RELEASED, and
 * initIfIdle rebuilds holder and equalizer before the next use. Tracks played for over 20 seconds
 * are reported when the next starts or playback ends.
 */
package com.bribeza.music.service.playback;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.query.PlaybackErrorMessage;
import com.bribeza.music.network.request.PlayStateMessage;
import com.bribeza.music.network.request.TrackChangedMessage;

import java.io.File;

final class MusicPlayer {
    /**
     * Numeric states in lifecycle order; each change goes through setState so the service sees it.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_INITIALIZED = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_RELEASED = 6;

    boolean playing;
    int state;
    PlayerHolder holder;
    /**
     * Set when openTrack runs while the state is still STATE_INITIALIZED, in which case the new
     * path is not opened there.
     */
    boolean pendingPlay;
    MusicItem currentTrack;
    EqualizerHelper equalizer;
    private Handler handler;
    private FadeInListener fadeIn;
    private FadeOutListener fadeOut;
    private String currentPath = null;
    /**
     * Wall-clock start of the current track, 0 when nothing is being timed; the 20-second check
     * measures from here, so paused time counts too.
     */
    private long lastPlayTime = 0L;

    public MusicPlayer(Handler handler) {
        playing = false;
        this.handler = handler;
        // Starting as released makes the first play, playQueued or toggle build the player through
        // initIfIdle.
        setState(STATE_RELEASED);
    }

    public final void initPlayer() {
        holder = new PlayerHolder(this);

        PlayerHolder playerHolder = holder;
        EqualizerHelper helper = new EqualizerHelper();
        // The equalizer attaches to the system player's audio session; a failed attach leaves the
        // helper in place with no effect.
        if (playerHolder.systemPlayer != null) {
            helper.attach(playerHolder.systemPlayer);
        }
        equalizer = helper;

        fadeOut = new FadeOutListener(this);
        fadeIn = new FadeInListener(this);
        pendingPlay = false;
        setState(STATE_IDLE);
    }

    private void reportPlayback() {
        StatsReporter.reportFunctionForeground("play");
        StatsReporter.reportPlayInfoAsync(currentPath);
    }

    public final void play(MusicItem song) {
        // The previous track is reported only if more than 20000 ms passed since it started:
        // started at 0 and replaced at 25000 it counts, at 15000 it does not.
        if (lastPlayTime != 0L && StringUtils.isNotEmpty(currentPath)) {
            if (System.currentTimeMillis() - lastPlayTime > 20000L) {
                reportPlayback();
            }
        }

        lastPlayTime = System.currentTimeMillis();
        currentPath = song.getFilepath();
        initIfIdle();
        // Each play call advances the random-equalizer countdown; playQueued does not.
        equalizer.onTrackAdvanced();

        holder.selectSystemPlayer();
        openTrack(song, true);
    }

    /**
     * Opens the track without setting the playing flag and without stats timing or an equalizer
     * advance.
     */
    public final void playQueued(MusicItem track) {
        initIfIdle();
        holder.selectSystemPlayer();
        openTrack(track, false);
    }

    public final void resume() {
        if (this.state == STATE_PAUSED || state == STATE_PREPARED) {
            startPlayback();
        }
    }

    public final void stop(boolean removeTrack) {
        if (lastPlayTime != 0L && StringUtils.isNotEmpty(currentPath)) {
            if (System.currentTimeMillis() - lastPlayTime > 20000L) {
                reportPlayback();
            }
        }

        lastPlayTime = 0L;
        currentPath = null;
        playing = false;

        // The system player is reset rather than released and the state set to released, so the
        // next play rebuilds the whole holder via initIfIdle.
        if (state != STATE_RELEASED) {
            SessionTracker.onMusicStop();
            holder.systemPlayer.reset();
            setState(STATE_RELEASED);
        }
        if (removeTrack && currentTrack != null) {
            currentTrack = null;
            // A TRACK_CHANGED message with a null track tells listeners the current song is gone.
            sendMessage(PlaybackService.TRACK_CHANGED, new TrackChangedMessage(currentTrack));
        }
    }

    public final void pause() {
        if (this.state == STATE_STARTED) {
            playing = false;
            try {
                // The actual pause happens in FadeOutListener when the one-second fade reaches 0;
                // the state turns paused immediately.
                fadeOut.fadeTo(1, 0);
                setState(STATE_PAUSED);
            } catch (Exception e) {
                ExceptionUtils.logError(e);
                setState(STATE_RELEASED);
            } finally {
                SessionTracker.onMusicStop();
            }
        }
    }

    public final void togglePlayPause() {
        // A released player is rebuilt first, so that case acts on a fresh idle player;
        // STATE_INITIALIZED, while a prepare runs, falls through every branch and does nothing.
        initIfIdle();
        if (this.state == STATE_STARTED) {
            pause();
        } else if (state == STATE_IDLE) {
            if (currentTrack != null) {
                lastPlayTime = System.currentTimeMillis();
                currentPath = currentTrack.getFilepath();
                openTrack(currentTrack, true);
            }
        } else if (state == STATE_PREPARED) {
            // Resuming a prepared track restarts the stats timer as if it were a new play.
            lastPlayTime = System.currentTimeMillis();
            currentPath = currentTrack.getFilepath();
            resume();
        } else if (state == STATE_PAUSED) {
            resume();
        }
    }

    public final void release() {
        if (lastPlayTime != 0L && StringUtils.isNotEmpty(currentPath)) {
            if (System.currentTimeMillis() - lastPlayTime > 20000L) {
                reportPlayback();
            }
        }

        lastPlayTime = 0L;
        currentPath = null;
        playing = false;

        // Afterwards the holder is null; initIfIdle, which checks for that, is the path back to a
        // usable player.
        if (holder != null) {
            holder.systemPlayer.release();
            holder = null;
            equalizer.release();
            setState(STATE_RELEASED);
        }
    }

    final void reportError(final String songPath,
                           final String exception, final String errorCodeHex) {
        final File file = new File(songPath);

        // The type is the text after the last dot: "/a/b.mp3" gives "mp3", and a path with no dot
        // gives the whole path, since lastIndexOf returns -1.
        final String type = (StringUtils.isEmpty(songPath)) ? null :
                songPath.substring(songPath.lastIndexOf(".") + 1);
        if (!file.exists()) {
            sendMessage(PlaybackService.PLAY_ERROR, new PlaybackErrorMessage(currentTrack,
                    "not_exist", playing, errorCodeHex, type));
            return;
        }

        if (file.length() == 0L) {
            sendMessage(PlaybackService.PLAY_ERROR, new PlaybackErrorMessage(currentTrack,
                    "size0", playing, errorCodeHex, type));
            return;
        }

        // tryResumeAfterPrepare returns false whenever useApollo is false, so with the system
        // player this never returns early.
        if (!this.holder.useApollo && tryResumeAfterPrepare()) {
            return;
        }

        // build the error report in a background task
        TaskScheduler.execute(0, new Runnable() {
            @Override
            public void run() {
                String md5 = null;
                try {
                    md5 = FileUtils.computeMd5(file);
                } catch (Throwable e) {
                    ExceptionUtils.checkRuntimeCause(e);
                }
                sendMessage(PlaybackService.PLAY_ERROR, new PlaybackErrorMessage(currentTrack,
                        exception, playing, errorCodeHex, type, md5));
            }
        });
    }

    // Reopens the current track when the Apollo player is in use.
    private boolean tryResumeAfterPrepare() {
        // Acts only with the Apollo player: it rebuilds a released player, forces STATE_IDLE so
        // openTrack opens the path instead of marking it pending, and returns true.
        boolean canPrepare = false;
        if (holder.useApollo) {
            canPrepare = true;
            initIfIdle();
            setState(STATE_IDLE);
            openTrack(currentTrack, true);
        }
        return canPrepare;
    }

    public final void setVolume(float left, float right) {
        holder.setVolume(left, right);
    }

    /**
     * A missing title falls back to the file path's last segment and a missing artist to
     * "unknown"; a null track or path is reported as PLAY_ERROR "null" instead.
     */
    final void openTrack(MusicItem song, boolean playing) {
        currentTrack = song;
        if (currentTrack != null && currentTrack.getFilepath() != null) {
            String path = currentTrack.getFilepath();
            if (currentTrack.getTitle() == null) {
                try {
                    currentTrack.setTitle(Uri.parse(path).getLastPathSegment());
                } catch (Throwable e) {
                    currentTrack.setTitle("unknown");
                }
            }
            if (currentTrack.getArtist() == null) {
                currentTrack.setArtist("unknown");
            }
            this.playing = playing;
            // While a previous open is still preparing, the new track is only marked pending and
            // its path is not opened here.
            if (state == STATE_INITIALIZED) {
                pendingPlay = true;
            } else {
                sendMessage(PlaybackService.POST_STATUS, currentTrack.getFilepath());
                setState(STATE_INITIALIZED);
                PlayerHolder playerHolder = holder;
                // A playing track is first faded from 1 to 0 over 350 ms, and FadeInListener opens
                // the stored path when the fade ends at 0; otherwise the path opens at once.
                if (playerHolder.useApollo ? playerHolder.apolloPlayer.isPlaying() : playerHolder.systemPlayer.isPlaying()) {
                    // fade the playing track out, then open the new path
                    FadeInListener listener = this.fadeIn;
                    if (listener.owner.holder != null) {
                        if (listener.animator == null) {
                            listener.animator = ValueAnimator.ofFloat(1.0F, 0.0F).setDuration(350L);
                            listener.animator.setInterpolator(new LinearInterpolator());
                            listener.animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) listener);
                            listener.animator.addListener((Animator.AnimatorListener) listener);
                        } else {
                            listener.animator.cancel();
                            listener.animator.setFloatValues(new float[]{1.0F, 0.0F});
                        }
                        listener.path = path;
                        listener.animator.start();
                    }
                } else {
                    openPath(path);
                }
            }
        } else {
            sendMessage(PlaybackService.PLAY_ERROR, new PlaybackErrorMessage(currentTrack,
                    "null", this.playing));
        }
    }


    final void openPath(String path) {
        // Reset returns the system player to its idle state, which setDataSource requires.
        holder.systemPlayer.reset();
        try {
            PlayerHolder playerHolder = holder;
            if (playerHolder.useApollo) {
                playerHolder.apolloPlayer.setDataSource(path);
            } else {
                playerHolder.systemPlayer.setDataSource(path);
            }
            PlayerHolder preparingHolder = holder;
            if (preparingHolder.useApollo) {
                preparingHolder.apolloPlayer.prepareAsync();
            } else {
                preparingHolder.systemPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // With tryResumeAfterPrepare as shown, this condition holds for both player kinds, so
            // a failed open always resets, goes to STATE_IDLE and reports the error; if that
            // itself throws, the player is rebuilt.
            if (holder.useApollo || !tryResumeAfterPrepare()) {
                try {
                    holder.systemPlayer.reset();
                    setState(STATE_IDLE);
                    reportError(path, ExceptionUtils.getSimpleErrorName(e), e.getMessage());
                } catch (Throwable error) {
                    initPlayer();
                    ExceptionUtils.logException(error);
                }
            }
        }
    }

    final void startPlayback() {
        try {
            playing = true;
            // The one-second volume ramp starts from 0 as the player starts, so playback fades in.
            fadeOut.fadeTo(0, 1);
            PlayerHolder playerHolder = holder;
            if (playerHolder.useApollo) {
                playerHolder.apolloPlayer.start();
            } else {
                playerHolder.systemPlayer.start();
            }
            setState(STATE_STARTED);
            SessionTracker.onMusicStart();
        } catch (Exception e) {
            ExceptionUtils.logError(e);
            setState(STATE_RELEASED);
        }
    }

    final void setState(int state) {
        this.state = state;
        sendMessage(PlaybackService.PLAYSTATE_CHANGED, new PlayStateMessage(this.state));
    }

    /**
     * Only a released player is rebuilt: any remaining holder and equalizer are released first,
     * then initPlayer creates new ones and sets STATE_IDLE.
     */
    final void initIfIdle() {
        if (this.state == STATE_RELEASED) {
            if (holder != null) {
                holder.systemPlayer.release();
                equalizer.release();
            }
            initPlayer();
        }
    }

    final void sendMessage(int what, Object obj) {
        // Messages go to the Handler passed to the constructor, with the payload in obj.
        Message message = handler.obtainMessage(what);
        message.obj = obj;
        message.sendToTarget();
    }
}
