/*
 * Brings one song's album cover and lyrics up to date, blocking the calling thread while it waits
 * for bus responses. A caller sets the file path and then runs doWork. doWork first tries to
 * promote a local cover of at least 400x400 to the album's HQ cover, and then, when online, may
 * request song info and lyrics through SongInfoFetcher. Each request is paired with a
 * CountDownLatch that the matching @Subscribe handler counts down, so doWork waits up to 30
 * seconds per request. destroy clears the working flag, which makes doWork skip its AlbumHqUpdater
 * resets.
 */
package com.bribeza.music.image.loader;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ImageUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.lyrics.SongInfoFetcher;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.lyric.LyricLoader;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.query.LyricsFetchedEvent;
import com.bribeza.music.network.query.SongInfoFetchedEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MusicInfoLoader {
    private static final String TAG = MusicInfoLoader.class.getSimpleName();
    /**
     * Set from the info response's success flag; when true, doWork reloads the song from the
     * database.
     */
    boolean albumUpdated;
    private String filePath;
    private Music musicInfo;
    private String lyrics;
    private CountDownLatch musicLatch;
    private CountDownLatch lyricsLatch;
    /**
     * Set true at the start of each doWork and cleared by destroy; it gates only the
     * AlbumHqUpdater.reset calls.
     */
    private boolean working;

    public MusicInfoLoader() {
        albumUpdated = false;
    }

    public final void setFilePath(String str) {
        filePath = str;
    }

    public final void destroy() {
        working = false;
    }

    public final void doWork() {
        StatsReporter.markStep();
        working = true;
        // With no path, or with no song or album in the database below, there is nothing to update
        // and the work ends early.
        if (StringUtils.isEmpty(filePath)) {
            if (working) {
                AlbumHqUpdater.getInstance();
                AlbumHqUpdater.reset();
            }
            StatsReporter.markStep();
            return;
        }
        MusicItem song = MusicDao.findSongByPath(filePath);
        if (song == null || song.getAlbumItem() == null) {
            if (working) {
                AlbumHqUpdater.getInstance();
                AlbumHqUpdater.reset();
            }
            StatsReporter.markStep();
            return;
        }
        boolean hqCoverPromoted;
        boolean localCoverAccepted;
        // days since the epoch
        long today = System.currentTimeMillis() / 86400000;
        AlbumItem albumItem = song.getAlbumItem();
        if (StringUtils.isEmpty(albumItem.coverHqPath)) {
            // an existing cover of at least 400x400 serves as the HQ cover
            int[] imageSize;
            // A null size counts as too small. The stored cover path is tried first, then the ID3
            // cover.
            if (StringUtils.isNotEmpty(albumItem.coverPath) && (imageSize = ImageUtil.getImageSize(albumItem.coverPath)) != null
                    && imageSize[0] >= 400 && imageSize[1] >= 400) {
                albumItem.coverHqPath = albumItem.coverPath;
                // Stored as days since the epoch and saved to the database straight away.
                albumItem.updateTime = today;
                MusicDao.updateAlbum(albumItem);
                hqCoverPromoted = true;
                localCoverAccepted = true;
            } else {
                hqCoverPromoted = false;
                localCoverAccepted = false;
            }
            if (!localCoverAccepted && StringUtils.isNotEmpty(albumItem.coverId3)) {
                imageSize = ImageUtil.getImageSize(albumItem.coverId3);
                if (imageSize != null && imageSize[0] >= 400 && imageSize[1] >= 400) {
                    albumItem.coverHqPath = albumItem.coverId3;
                    albumItem.updateTime = today;
                    MusicDao.updateAlbum(albumItem);
                    hqCoverPromoted = true;
                    localCoverAccepted = true;
                }
            }
            if (localCoverAccepted) {
                StatsReporter.markStep();
            }
        } else {
            hqCoverPromoted = false;
            localCoverAccepted = false;
        }
        if (NetworkStatus.isConnected()) {
            boolean needCorrectInfo;
            // Five days before today: for example, today 19000 gives 18995, so data last updated
            // on day 18994 or earlier is stale.
            long cutoffDay = (System.currentTimeMillis() / 86400000) - 5;
            // An album fetch is needed only when no local cover was just promoted, coverHqPath
            // still passes StringUtils.isEmpty, and the song was last updated before the cutoff.
            boolean needUpdateAlbum = (hqCoverPromoted || !StringUtils.isEmpty(albumItem.coverHqPath) || song.getSongUpdateDay() >= cutoffDay) ? false : true;
            // Song info is requested again when its last correction day is before the cutoff,
            // whether or not the cover needs work.
            if (song.getInfoCorrectDay() < cutoffDay) {
                needCorrectInfo = true;
            } else {
                needCorrectInfo = false;
            }
            if (needCorrectInfo || needUpdateAlbum) {
                try {
                    // Responses are accepted only while musicLatch is non-null and their name
                    // matches filePath. It exists before the request starts, so a fast answer
                    // is not lost.
                    musicLatch = new CountDownLatch(1);
                    EventBusHelper.register(this);
                    SongInfoFetcher.newMusicInfoRequest(song).start();
                    StatsReporter.markStep();
                    // A timeout makes await return false, which is ignored; doWork goes on with
                    // whatever fields the handler set, if any.
                    musicLatch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // an interrupted wait is handled like a timeout
                } finally {
                    if (needUpdateAlbum && albumUpdated && musicInfo != null) {
                        StringUtils.isNotEmpty(musicInfo.getImg480Url());
                    }
                    StatsReporter.markStep();
                    if (working) {
                        AlbumHqUpdater.getInstance();
                        AlbumHqUpdater.reset();
                    }
                    // Unregistering in finally takes this object off the bus even when the wait is
                    // interrupted.
                    EventBusHelper.unregister(this);
                }
            }
            if (albumUpdated) {
                // A successful info response may have changed the stored song, so it is read
                // again; a song deleted in the meantime ends the work.
                song = MusicDao.findSongByPath(filePath);
            }
            if (song == null) {
                StatsReporter.markStep();
                return;
            }
            // needCorrectInfo is reused here to decide the lyrics request. It ends up true only
            // when the lyric file path passes StringUtils.isEmpty and the online music id does not.
            if (!StringUtils.isEmpty(song.getLyricFilePath())) {
                needCorrectInfo = false;
            } else {
                needCorrectInfo = true;
            }
            if (StringUtils.isEmpty(song.getOnlineMusicId())) {
                needCorrectInfo = false;
            }
            if (needCorrectInfo) {
                try {
                    // Like musicLatch, it is created before registering and starting the request,
                    // so an early response counts down a live latch.
                    lyricsLatch = new CountDownLatch(1);
                    EventBusHelper.register(this);
                    SongInfoFetcher.newLyricsRequestNoRetry(song).start();
                    StatsReporter.markStep();
                    lyricsLatch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e2) {
                    // an interrupted wait is handled like a timeout
                } finally {
                    // lyrics holds the text from the last matching response; after a timeout it
                    // may be empty, and then nothing is written.
                    if (StringUtils.isNotEmpty(lyrics)) {
                        // The returned path is stored as the lyric path and in the database only
                        // when it fails the StringUtils.isEmpty check.
                        String writeLyricsFile = LyricLoader.writeLyricsFile(lyrics);
                        if (!StringUtils.isEmpty(writeLyricsFile)) {
                            song.setLyricFilePath(writeLyricsFile);
                            MusicDao.updateLyric(song.getFilepath(), writeLyricsFile);
                        }
                        StatsReporter.markStep();
                    } else {
                        StatsReporter.markStep();
                    }
                    if (working) {
                        AlbumHqUpdater.getInstance();
                        AlbumHqUpdater.reset();
                    }
                    EventBusHelper.unregister(this);
                }
            }
        } else {
            if (working) {
                AlbumHqUpdater.getInstance();
                AlbumHqUpdater.reset();
            }
            StatsReporter.markStep();
        }
    }

    @Subscribe
    public void onMusicInfoResponse(SongInfoFetchedEvent event) {
        // Ignores responses for other files and any that arrive before doWork creates the latch.
        if (musicLatch != null && filePath.equals(event.filePath)) {
            albumUpdated = event.success;
            musicInfo = event.music;
            musicLatch.countDown();
        }
    }

    @Subscribe
    public void onLyricsResponse(LyricsFetchedEvent event) {
        // Same filter as the info handler; the lyric text may be empty, which doWork treats as no
        // lyrics.
        if (lyricsLatch != null && filePath.equals(event.filePath)) {
            lyrics = event.lyrics;
            lyricsLatch.countDown();
        }
    }
}
