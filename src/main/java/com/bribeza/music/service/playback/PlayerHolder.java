/*
 * Wraps the player used for playback. The constructor builds a system MediaPlayer that holds a
 * partial wake lock, plays on the music stream and sends its prepared, error and completion
 * callbacks to a MediaPlayerListener. pause and seekTo dispatch on useApollo, which
 * selectSystemPlayer clears.
 */
package com.bribeza.music.service.playback;

import android.media.AudioManager;
import android.os.PowerManager;

import com.UCMobile.Apollo.MediaPlayer;
import com.bribeza.base.util.AppContext;

public final class PlayerHolder {
    MusicPlayer owner = null;
    MediaPlayer apolloPlayer = null;
    android.media.MediaPlayer systemPlayer = null;
    // 固定暂定使用系统播放器
    boolean useApollo = false;

    public PlayerHolder(MusicPlayer owner) {
        // The owner is set only from a non-null argument.
        if (this.owner == null && owner != null) {
            this.owner = owner;
        }

        android.media.MediaPlayer player = new android.media.MediaPlayer();
        player.setWakeMode(AppContext.appContext, PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerListener listener = new MediaPlayerListener(this);
        player.setOnPreparedListener(listener);
        player.setOnErrorListener(listener);
        player.setOnCompletionListener(listener);
        systemPlayer = player;
    }

    public final boolean selectSystemPlayer() {
        useApollo = false;
        // Always returns true.
        return !useApollo;
    }

    public final void pause() {
        if (useApollo) {
            apolloPlayer.pause();
        } else {
            systemPlayer.pause();
        }
    }

    public final void seekTo(int msec) {
        if (useApollo) {
            apolloPlayer.seekTo(msec);
        } else {
            systemPlayer.seekTo(msec);
        }
    }

    public final void setVolume(float left, float right) {
        // Volume always goes to the system player, whatever useApollo says.
        systemPlayer.setVolume(left, right);
    }
}
