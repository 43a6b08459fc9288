/*
 * Checks that MusicModel saves the play queue when the app stops and that a new model restores it
 * on start. The PlaybackService is built by Robolectric and registered as the binder for its
 * component, so the model's bindService connects to it. Each song gets ShadowMediaPlayer media
 * info so that playback can prepare it.
 */
package com.bribeza.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.bribeza.base.FlagStore;
import com.bribeza.base.MediaFolders;
import com.bribeza.base.util.AppContext;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.service.playback.PlaybackService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static MusicItem song(String title) {
        MusicItem item = new MusicItem();
        item.setTitle(title);
        item.setFilepath("/music/" + title + ".mp3");
        // Without registered media info, a shadow media player has no data for this path; the info
        // gives a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getFilepath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return item;
    }

    @Test
    public void theListPlayedIsSavedWhenTheAppStopsAndRestoredByANewModel() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        FlagStore.init(app);
        MediaFolders.currentFolder = folder.getRoot().getPath();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // bindService for this component is then answered with the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));

        MusicModel model = new MusicModel();
        model.onStart();
        model.onResume();
        // Idling runs the bind callbacks before the model is used.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList songs = new ArrayList(Arrays.asList(song("a"), song("b")));
        model.setQueue(songs, "local");
        // Starts with the song at index 1, "b".
        model.getPlayback().play(1, songs);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(model.getPlayback().isPlaying());
        model.onPause();
        // Stopping saves the queue the second model reads in onStart.
        model.onStop();

        MusicModel restarted = new MusicModel();
        restarted.onStart();
        assertEquals(songs, restarted.getPlayback().playQueue.getItems());
        // The list restored under the current list name, "local" as set above, holds the same
        // songs.
        assertEquals(songs, restarted.getQueue(restarted.getCurrentListName()).getItems());
    }
}
