/*
 * Writes a lyric file next to a song path, records it for that song through MusicDao, runs
 * LyricsModel.reloadLyrics, and collects every LyricState that the event bus delivers to
 * onLyricState. The query helper owns the whole round. It clears the collected states, registers
 * this test on the bus, drives the main looper until a final state arrives, and unregisters before
 * returning the last state. Both tests go through it, so each query starts from an empty list and
 * leaves no subscription behind.
 */
package com.bribeza.music.model.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.lyrics.LyricsLine;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.query.LyricStateEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A song's lyric file, recorded for it in the library, is read by the lyrics query and posted as
 * a state holding its lines: timed for LRC and the service's timeline form, else untimed.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricQueryTest {
    /**
     * Holds every state posted since the last clear, in arrival order; query reads its first and
     * last entries.
     */
    private final List<LyricState> states = new CopyOnWriteArrayList<>();

    /**
     * The bus finds this through the Subscribe annotation once query registers this instance;
     * every event's state is appended, so a query that posts several steps leaves them all here.
     */
    @Subscribe
    public void onLyricState(LyricStateEvent request) {
        states.add(request.state);
    }

    /** The last state the query of a song whose recorded lyric file holds this text posts. */
    private LyricState query(String name, String lyrics) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaSourceManager.getInstance().useDefaultSolution();
        // The song key is this absolute path under the app's files directory; no audio is written
        // there, only the lyric file beside it.
        String path = new File(app.getFilesDir(), name + ".mp3").getAbsolutePath();
        MusicItem song = new MusicItem();
        song.setFilepath(path);
        song.setTitle(name);
        song.setArtist("Band");
        // The song row is inserted first, then updateLyric records the lyric file's path under the
        // same song path.
        MusicDao.insertSong(song);
        File lrc = new File(app.getFilesDir(), name + ".lrc");
        Files.write(lrc.toPath(), lyrics.getBytes(StandardCharsets.UTF_8));
        MusicDao.updateLyric(path, lrc.getAbsolutePath());

        // Clearing before registering keeps states from an earlier query out of this query's first
        // and last checks.
        states.clear();
        EventBusHelper.register(this);
        new LyricsModel().reloadLyrics(path);
        // The states are delivered on the main thread.
        for (int i = 0; i < 100 && (states.isEmpty() || states.get(states.size() - 1).getStatus() < 4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBusHelper.unregister(this);
        // The first state posted must carry status 2 whatever the lyric's form, and the last must
        // be keyed by the song's path.
        assertTrue(states.get(0).getStatus() == 2);
        LyricState state = states.get(states.size() - 1);
        assertEquals(path, state.getSongKey());
        return state;
    }

    @Test
    public void aSongsLyricFileIsParsedIntoTimedLines() throws Exception {
        LyricState state = query("tune", "[00:01.50]First line\n[00:03.25]Second line\n[01:02.05]Third line\n");
        assertEquals(5, state.getStatus());
        List<LyricsLine> lines = state.getLyricLines();
        assertEquals(3, lines.size());
        assertEquals("Second line", lines.get(1).getText());
        assertEquals(3.25, lines.get(1).getTime().getTotal(), 0.001);
        // 62.05 comes from [01:02.05]: 1 minute is 60 s, plus 2 s and 5 hundredths.
        assertEquals(62.05, lines.get(2).getTime().getTotal(), 0.001);
    }

    /** The service's timeline form (as the fetch wraps and caches it) and untimed text. */
    @Test
    public void timelineJsonAndPlainTextParse() throws Exception {
        // Each line carries its own total in seconds beside minutes, seconds and hundredths; the
        // second line's total, 4.0, is what gets checked.
        LyricState state = query("timeline", "{\"lyrics\":[{\"text\":\"One\",\"time\":{\"total\":1.5,\"minutes\":0,\"seconds\":1,\"hundredths\":50}},"
                + "{\"text\":\"Two\",\"time\":{\"total\":4.0,\"minutes\":0,\"seconds\":4,\"hundredths\":0}}]}");
        assertEquals(5, state.getStatus());
        assertEquals("Two", state.getLyricLines().get(1).getText());
        assertEquals(4.0, state.getLyricLines().get(1).getTime().getTotal(), 0.001);

        // Text with no time tags still gives one line per newline, five here, and the query ends
        // on status 4 rather than 5.
        state = query("plain", "Breeze over the river\ncarries the song\nkaveri kaatru\nand home\nagain");
        assertEquals(4, state.getStatus());
        assertEquals(5, state.getLyricLines().size());
        assertEquals("carries the song", state.getLyricLines().get(1).getText());
    }
}
