/*
 * Hands network lyric text to a waiting LyricLoader, setting netLyrics before countDown so
 * fetchFromNetwork sees it once released.
 */
package com.bribeza.music.model.lyric;

public final class LyricResponseTask implements Runnable {
    final LyricLoader loader;
    final String lyrics;

    public LyricResponseTask(LyricLoader loader, String lyrics) {
        this.loader = loader;
        this.lyrics = lyrics;
    }

    @Override
    public final void run() {
        this.loader.netLyrics = this.lyrics;
        this.loader.latch.countDown();
    }
}
