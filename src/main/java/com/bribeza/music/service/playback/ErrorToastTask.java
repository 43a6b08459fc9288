/*
 * Gathers the paths of songs that failed to play, then shows one toast naming the single failure
 * or counting several. It empties the list afterwards, so each toast covers only failures added
 * since the last run.
 */
package com.bribeza.music.service.playback;

import com.bribeza.base.util.ToastUtil;

import java.util.ArrayList;

final class ErrorToastTask implements Runnable {
    private ArrayList failedSongs;
    private String message;
    final PlaybackService service;

    ErrorToastTask(PlaybackService playbackservice) {
        this.service = playbackservice;
        this.failedSongs = new ArrayList();
    }

    ErrorToastTask(PlaybackService playbackservice, byte byte0) {
        this(playbackservice);
    }

    public final void addFailedSong(String path) {
        if (!this.failedSongs.contains(path)) {
            this.failedSongs.add(path);
        }
    }

    @Override
    public final void run() {
        if (this.failedSongs.size() > 1) {
            // With paths "a" and "b" queued, the toast reads "2 Songs cannot play".
            this.message = String.valueOf(this.failedSongs.size()) + " Songs";
        } else {
            // At least one song must be added before run, because get(0) needs an entry.
            this.message = (String)this.failedSongs.get(0);
        }
        ToastUtil.showToast(this.message + " cannot play", 0);
        this.failedSongs.clear();
    }
}
