// Stand-in (stubs/) for the vendor's Apollo media player, outside code that can't be had.
package com.UCMobile.Apollo;

import java.io.IOException;

/**
 * Stand-in for the vendor's Apollo media player (can't be had): every call is handed on to an
 * android.media.MediaPlayer.
 */
public class MediaPlayer {
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
