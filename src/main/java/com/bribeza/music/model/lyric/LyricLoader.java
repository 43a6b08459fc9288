/*
 * Holds the state of one lyric lookup for a song whose file path serves as its key: the LyricState
 * shown to the UI, the LyricsModel that receives the result, and a one-shot hand-off for network
 * text. LyricQueryTask drives the lookup through these methods. LyricResponseTask fills netLyrics
 * and counts down the latch that fetchFromNetwork waits on. Each state change is posted on the
 * event bus as a LyricStateEvent that carries a copy of the state.
 */
package com.bribeza.music.model.lyric;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.lyrics.SongInfoFetcher;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.query.LyricStateEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LyricLoader {
    public String songId = (String) null;
    /**
     * LyricQueryTask sets this from the database, and fetchFromNetwork dereferences it, so it must
     * be set first.
     */
    MusicItem song = null;
    public LyricState state = null;
    LyricsModel listener = null;
    String netLyrics = null;
    /**
     * The count is one, so the first countDown releases fetchFromNetwork and any later await on
     * this loader returns at once.
     */
    CountDownLatch latch = new CountDownLatch(1);

    public LyricLoader(String key, LyricsModel lyricsModel) {
        this.songId = key;
        this.listener = lyricsModel;
        this.state = new LyricState(key);
    }

    final void cacheLyrics(String lyricsCachePath) {
        MusicDao.updateLyric(this.songId, lyricsCachePath);
    }

    public static String writeLyricsFile(String lyricText) {
        String lyricsCachePath = null;
        File f = null;
        String str = LyricsModel.lyricsRoot;
        if (!StringUtils.isEmpty(str)) {
            f = new File(str);
            if (!f.exists() || !f.isDirectory()) {
                f.mkdirs();
            }
        }
        // The file name is the current time in milliseconds appended directly to lyricsRoot, with
        // no separator added. The method returns null if the write throws IOException.
        str = Long.toString(System.currentTimeMillis());
        str = LyricsModel.lyricsRoot + str;
        ArrayList lineStr = new ArrayList();
        lineStr.add(lyricText);
        try {
            f = new File(str);
            FileUtils.writeLines(f, lineStr);
            lyricsCachePath = str;
        } catch (IOException e) {
            ExceptionUtils.logError(e);
        }
        return lyricsCachePath;
    }

    final String fetchFromNetwork() {
        MusicItem song = new MusicItem();
        song.setFilepath(this.songId);
        song.setOnlineMusicId(this.song.getOnlineMusicId());
        song.setTitle(this.song.getTitle());
        song.setArtist(this.song.getArtist());
        song.setAlbumName(this.song.getAlbumName());
        SongInfoFetcher.newLyricsRequest(song).start();
        try {
            // Waits at most 60 seconds. On timeout or interrupt, netLyrics keeps whatever it held,
            // which is null if no response came.
            this.latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ExceptionUtils.logError(e);
        }
        return this.netLyrics;
    }

    final void postStateChanged() {
        // A copy is posted so that later setStatus or parseLyrics calls on this loader do not
        // change an event already sent.
        EventBusHelper.postEventSafely(new LyricStateEvent(this.state.copy()));
    }

    final String readLyricsFile(String lyricsCachePath) {
        String[] lines = null;
        // Status 2 (shown as loading) is posted before the read. Any read failure, including a bad
        // path, is logged and yields an empty string, which callers treat as not found.
        this.state.setStatus(2);
        postStateChanged();
        try {
            lines = FileUtils.readLines(lyricsCachePath);
        } catch (Throwable t) {
            ExceptionUtils.logError(t);
        }
        StringBuilder lyricText = new StringBuilder();
        if (lines != null) {
            for (String s : lines) {
                lyricText.append(s).append("\n");
            }
        }
        return lyricText.toString();
    }
}
