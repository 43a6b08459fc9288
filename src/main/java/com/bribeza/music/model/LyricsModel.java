/*
 * Finds the lyrics for a song path and parses timed lyric lines. The static folders and pack index
 * must be filled by init() before any lookup; reloadCache rebuilds the index under the class lock.
 * Each reloadLyrics records a LyricLoader both in loaders, by path, and in last, then runs a
 * LyricQueryTask through TaskScheduler. getLyrics replays the latest state from last,
 * onLyricsFetched routes bus answers through loaders, and onLyricsResponse removes a loader when
 * its query ends. The model registers on the event bus when it is constructed.
 */
package com.bribeza.music.model;

import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.lyric.LyricLoader;
import com.bribeza.music.model.lyric.LyricQueryTask;
import com.bribeza.music.model.lyric.LyricResponseTask;
import com.bribeza.music.model.lyrics.LyricsLine;
import com.bribeza.music.model.lyrics.LyricsTimeOfLine;
import com.bribeza.music.network.event.LyricRequestEvent;
import com.bribeza.music.network.query.LyricStateEvent;
import com.bribeza.music.network.query.LyricsFetchedEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the lyrics of a song by its file path. A query (LyricQueryTask) looks at the file the
 * song's row names, then in the lyrics pack (lyricsPrefix, unpacked by LyricsUpdater) by
 * "title-artist" and by title, then online; fetched lyrics are cached under lyricsRoot. Each step
 * posts the LyricState. Online answers arrive on the bus and are handed to the waiting query.
 */
public final class LyricsModel {
    /** Folder of the lyrics pack; a lyrics path inside it counts as found in the pack. */
    public static String lyricsPrefix = "";
    /** Folder of the fetched lyrics, ending in a separator. */
    public static String lyricsRoot = "";

    /** Pack files by lower-cased name without extension. */
    private static final HashMap packIndex = new HashMap();

    /**
     * Groups: minutes, seconds of one or two digits, an optional one-to-three-digit fraction after
     * '.' or ':', then the text. Leading blanks are allowed, and with a second tag, as in
     * "[00:01][00:02]x", everything from that tag on stays in the text.
     */
    private static final Pattern TIME_TAG = Pattern.compile("^\\s*\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\](.*)$");

    /** Queries still running, by song path. */
    private final HashMap loaders = new HashMap();

    /**
     * The latest query, replayed by getLyrics; unlike its entry in loaders, it is not cleared when
     * the query ends.
     */
    private LyricLoader last;

    public LyricsModel() {
        EventBusHelper.register(this);
    }

    public static void init() {
        StoragePaths paths = StoragePaths.peekInstance();
        lyricsRoot = paths.getLyricsDir();
        lyricsPrefix = paths.getLyricsPredownDir();
        // The trailing separator is added so a file name can be appended to lyricsRoot directly.
        if (!lyricsRoot.endsWith(File.separator)) {
            lyricsRoot = lyricsRoot + File.separator;
        }
        // reloadCache reads lyricsPrefix, so it has to run after the prefix is set above.
        reloadCache();
    }

    /**
     * Reads the pack folder again, after an update unpacked a new one.
     */
    public static synchronized void reloadCache() {
        packIndex.clear();
        // An empty prefix, or a folder that cannot be listed, leaves the index empty.
        File[] files = StringUtils.isEmpty(lyricsPrefix) ? null : new File(lyricsPrefix).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String name = file.getName();
                    // Only the last extension is cut, and only when the dot is not the first
                    // character: "a.b.lrc" indexes as "a.b", while ".lrc" keeps its whole name.
                    int dot = name.lastIndexOf('.');
                    if (dot > 0) {
                        name = name.substring(0, dot);
                    }
                    // Names that differ only in case or surrounding blanks share one key, and the
                    // file listed later wins.
                    packIndex.put(name.trim().toLowerCase(Locale.US), file.getAbsolutePath());
                }
            }
        }
    }

    public static synchronized boolean hasCachedFiles() {
        return !packIndex.isEmpty();
    }

    /**
     * The pack file for a name such as "Title-Artist", matched without case; null when the pack
     * has none.
     */
    public static synchronized String findLyricsPath(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // The lookup key is normalized the same way as the index keys in reloadCache.
        return (String) packIndex.get(name.trim().toLowerCase(Locale.US));
    }

    /**
     * One line "[mm:ss.xx]text" as a timed line; a line without a time tag gives null.
     */
    public static LyricsLine parseLyrics(String line) {
        if (line == null) {
            return null;
        }
        Matcher m = TIME_TAG.matcher(line);
        if (!m.matches()) {
            return null;
        }
        int minutes = Integer.parseInt(m.group(1));
        int seconds = Integer.parseInt(m.group(2));
        String fraction = m.group(3);
        int hundredths = 0;
        if (fraction != null) {
            // "5" is 50 hundredths, "45" is 45 and "450" (milliseconds) is 45 too.
            hundredths = fraction.length() == 1 ? Integer.parseInt(fraction) * 10
                    : Integer.parseInt(fraction.substring(0, 2));
        }
        LyricsTimeOfLine time = new LyricsTimeOfLine();
        time.setMinutes(minutes);
        time.setSeconds(seconds);
        time.setHundredths(hundredths);
        // Example: "[01:02.50]" gives 60 + 2 + 0.5 = 62.5 seconds. Seconds above 59 are not
        // rejected and simply add to the total.
        time.setTotal(minutes * 60 + seconds + hundredths / 100.0);
        LyricsLine result = new LyricsLine();
        result.setText(m.group(4).trim());
        result.setTime(time);
        return result;
    }

    /**
     * Shows the lyrics of the song at this path: the last state again when it is that song's,
     * else a new query.
     */
    public final void getLyrics(String path) {
        LyricLoader loader = last;
        // The path is compared with the last loader's songId. On a match, a copy of its state is
        // posted even while that query is still running.
        if (loader != null && loader.songId != null && loader.songId.equals(path)) {
            EventBusHelper.postEventSafely(new LyricStateEvent(loader.state.copy()));
        } else {
            reloadLyrics(path);
        }
    }

    /**
     * A request for the lyrics of the song whose path the event holds.
     */
    public final void handleRequest(LyricRequestEvent event) {
        getLyrics((String) event.obj);
    }

    /**
     * Looks the lyrics of the song at this path up again from the start.
     */
    public final void reloadLyrics(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // A new loader replaces any earlier one for the same path in the map.
        LyricLoader loader = new LyricLoader(path, this);
        synchronized (loaders) {
            loaders.put(path, loader);
        }
        last = loader;
        TaskScheduler.execute(new LyricQueryTask(loader));
    }

    /**
     * Called once by each query when it ends.
     */
    public final void onLyricsResponse(LyricLoader loader) {
        synchronized (loaders) {
            // The identity check keeps an older query for the same song that ends late from
            // removing the newer loader.
            if (loaders.get(loader.songId) == loader) {
                loaders.remove(loader.songId);
            }
        }
    }

    /**
     * Online lyrics (keyed by song path) for a query waiting on them.
     */
    @Subscribe
    public void onLyricsFetched(LyricsFetchedEvent response) {
        LyricLoader loader;
        synchronized (loaders) {
            // An answer for a path with no running query is dropped.
            loader = (LyricLoader) loaders.get(response.filePath);
        }
        if (loader != null) {
            // run() is called directly, so the answer is handled on the thread that delivered the
            // event.
            new LyricResponseTask(loader, response.lyrics).run();
        }
    }
}
