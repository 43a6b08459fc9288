/*
 * Runs one lyric lookup for a LyricLoader on the calling thread, moving the loader's LyricState
 * through its statuses and posting each change. It resolves the song from the local database, then
 * tries the song's stored lyric file, then files found by name through LyricsModel.findLyricsPath,
 * and last a blocking network fetch. A path found by name goes to cacheLyrics, while network text
 * is first written to a new file whose path is then cached. StatsReporter marks each stage that is
 * tried and each source that succeeds.
 */
package com.bribeza.music.model.lyric;

import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.library.store.LocalMusicDataSource;
import com.bribeza.music.model.library.store.MediaSourceManager;

public final class LyricQueryTask implements Runnable {
    final LyricLoader loader;

    public LyricQueryTask(LyricLoader loader) {
        this.loader = loader;
    }

    /**
     * Lookup order is: the song's lyric file path, then findLyricsPath by "title-artist", by
     * title, by title cut at the last '_', by title cut at brackets, and finally the network.
     * Every path through this method calls onLyricsResponse exactly once.
     */
    @Override
    public final void run() {
        boolean lyricsFound = false;
        LyricLoader lyricLoader = this.loader;
        StatsReporter.reportLyrics("query");
        String songPath = lyricLoader.songId;
        // The song is looked up by path only when the active source is LocalMusicDataSource. Any
        // other source, or no match, ends at status 6 (shown as failed).
        lyricLoader.song = MediaSourceManager.getInstance().getSolution() instanceof LocalMusicDataSource ? MusicDao.findSongByPath(songPath) : null;
        if (lyricLoader.song == null) {
            lyricLoader.state.setStatus(6);
            lyricLoader.postStateChanged();
            lyricLoader.listener.onLyricsResponse(lyricLoader);
            return;
        }
        StatsReporter.reportLyrics("query_local");
        String localLyricPath = lyricLoader.song.getLyricFilePath();
        // readLyricsFile posts status 2 and returns an empty string when the stored path cannot be
        // read, which sends control to the name search below.
        String lyrics = lyricLoader.readLyricsFile(localLyricPath);
        if (!StringUtils.isEmpty(lyrics)) {
            // A lyric file path containing lyricsPrefix is reported as found_pre rather than
            // found_local.
            if (localLyricPath.contains(LyricsModel.lyricsPrefix)) {
                StatsReporter.reportLyrics("found_pre");
            } else {
                StatsReporter.reportLyrics("found_local");
            }
            lyricLoader.state.parseLyrics(lyrics);
            lyricLoader.postStateChanged();
            lyricLoader.listener.onLyricsResponse(lyricLoader);
            lyricsFound = true;
        }
        if (!lyricsFound) {
            StatsReporter.reportLyrics("query_pre");
            // Names are tried from most to least specific: for title "Hello" and artist "Adele"
            // the first key is "Hello-Adele", then "Hello".
            String lyricPath = LyricsModel.findLyricsPath(StringUtils.concat(new String[]{lyricLoader.song.getTitle(), "-", lyricLoader.song.getArtist()}));
            boolean lyricPathMissing = StringUtils.isEmpty(lyricPath);
            String fileName = null;
            if (lyricPathMissing) {
                fileName = lyricLoader.song.getTitle();
                lyricPath = LyricsModel.findLyricsPath(fileName);
                lyricPathMissing = StringUtils.isEmpty(lyricPath);
            }
            // When this branch runs, fileName already holds the title from the step above.
            if (lyricPathMissing) {
                // retry without a trailing "_..." suffix
                if (StringUtils.isEmpty(fileName)) {
                    fileName = "";
                } else {
                    // The cut happens only when '_' comes after the first character, so
                    // "Song_live" becomes "Song" while "_intro" stays whole. An empty title
                    // searches for "".
                    int underline = fileName.lastIndexOf(95);
                    if (underline > 0) {
                        fileName = fileName.substring(0, underline);
                    }
                }
                lyricPath = LyricsModel.findLyricsPath(fileName);
                lyricPathMissing = StringUtils.isEmpty(lyricPath);
            }
            if (lyricPathMissing) {
                // retry without trailing "(", "[" or "{" parts
                if (StringUtils.isEmpty(fileName)) {
                    fileName = "";
                } else {
                    // The three cuts apply in turn, each at the last bracket of its kind. "Song
                    // (Live) [Remix]" is cut at '(' to give "Song ", keeping the trailing space. A
                    // bracket at index 0 is never cut.
                    int bracket = fileName.lastIndexOf(40);
                    if (bracket > 0) {
                        fileName = fileName.substring(0, bracket);
                    }
                    bracket = fileName.lastIndexOf(91);
                    if (bracket > 0) {
                        fileName = fileName.substring(0, bracket);
                    }
                    bracket = fileName.lastIndexOf(123);
                    if (bracket > 0) {
                        fileName = fileName.substring(0, bracket);
                    }
                }
                lyricPath = LyricsModel.findLyricsPath(fileName);
            }
            // Whichever lookup ran last decides lyricPath here, and an empty or unreadable file
            // also falls through to the network.
            if (!StringUtils.isEmpty(lyricPath)) {
                lyrics = lyricLoader.readLyricsFile(lyricPath);
                if (StringUtils.isNotEmpty(lyrics)) {
                    StatsReporter.reportLyrics("found_pre");
                    lyricLoader.state.parseLyrics(lyrics);
                    lyricLoader.postStateChanged();
                    if (!StringUtils.isEmpty(lyricPath)) {
                        // The found path goes to MusicDao.updateLyric under this song path.
                        lyricLoader.cacheLyrics(lyricPath);
                    }
                    lyricLoader.listener.onLyricsResponse(lyricLoader);
                    lyricsFound = true;
                }
            }
            if (!lyricsFound) {
                StatsReporter.reportLyrics("query_net");
                // Without a network the lookup ends at status 6 and sends no request.
                if (!NetworkUtils.isNetworkAvailable()) {
                    lyricLoader.state.setStatus(6);
                    lyricLoader.postStateChanged();
                } else {
                    // Status 3 (shown as searching) stays posted while fetchFromNetwork blocks
                    // this thread for up to 60 seconds.
                    lyricLoader.state.setStatus(3);
                    lyricLoader.postStateChanged();
                    String fetchedLyricKey = lyricLoader.fetchFromNetwork();
                    if (StringUtils.isEmpty(fetchedLyricKey)) {
                        lyricLoader.state.setStatus(6);
                        lyricLoader.postStateChanged();
                    } else {
                        StatsReporter.reportLyrics("found_net");
                        lyricLoader.state.parseLyrics(fetchedLyricKey);
                        lyricLoader.postStateChanged();
                        // The network text is saved to a new file, and cacheLyrics runs only when
                        // the write returned a path.
                        String cachePath = LyricLoader.writeLyricsFile(fetchedLyricKey);
                        if (!StringUtils.isEmpty(cachePath)) {
                            lyricLoader.cacheLyrics(cachePath);
                        }
                    }
                }
                // Every network outcome reaches this single callback.
                lyricLoader.listener.onLyricsResponse(lyricLoader);
            }
        }
    }
}
