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
import com.bribeza.music.network.query.AlbumCoverRequest;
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
 * a state holding timed lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricQueryTest {
    private final List<LyricState> states = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onLyricState(AlbumCoverRequest request) {
        states.add(request.album);
    }

    @Test
    public void aSongsLyricFileIsParsedIntoTimedLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaSourceManager.getInstance().useDefaultSolution();
        String path = new File(app.getFilesDir(), "tune.mp3").getAbsolutePath();
        MusicItem song = new MusicItem();
        song.setFilepath(path);
        song.setTitle("Tune");
        song.setArtist("Band");
        MusicDao.insertSong(song);
        File lrc = new File(app.getFilesDir(), "tune.lrc");
        Files.write(lrc.toPath(), "[00:01.50]First line\n[00:03.25]Second line\n[01:02.05]Third line\n"
                .getBytes(StandardCharsets.UTF_8));
        MusicDao.updateLyric(path, lrc.getAbsolutePath());

        EventBusHelper.register(this);
        new LyricsModel().reloadLyrics(path);
        // The states are delivered on the main thread.
        for (int i = 0; i < 100 && (states.isEmpty() || states.get(states.size() - 1).getStatus() < 4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBusHelper.unregister(this);

        LyricState state = states.get(states.size() - 1);
        assertEquals(path, state.getSongKey());
        assertEquals(5, state.getStatus());
        List<LyricsLine> lines = state.getLyricLines();
        assertEquals(3, lines.size());
        assertEquals("Second line", lines.get(1).getText());
        assertEquals(3.25, lines.get(1).getTime().getTotal(), 0.001);
        assertEquals(62.05, lines.get(2).getTime().getTotal(), 0.001);
        assertTrue(states.get(0).getStatus() == 2);
    }
}
