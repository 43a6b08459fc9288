/*
 * Checks how LocalModel reads the songs database and keeps its preferences. setUp clears
 * SongDatabaseHelper's singleton so the database opens fresh under this test's application. Songs
 * are inserted through MusicDao, and their added and played times, in seconds, decide which list
 * they fall in. The sort order lives in the "local_prefer" preferences, which are read on start
 * and written only on stop.
 */
package com.bribeza.music.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.playlist.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalModelTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The database of an earlier test's app start stays open in the process.
        ReflectionHelpers.setStaticField(SongDatabaseHelper.class, "instance", null);
        StoragePaths.getInstance(app);
        // Selects the default media source before any model reads the library.
        MediaSourceManager.getInstance().useDefaultSolution();
    }

    private static void insert(String path, long addedSeconds) {
        MusicItem song = new MusicItem();
        song.setTitle(path);
        song.setFilepath(path);
        song.setAddedTime(addedSeconds);
        MusicDao.insertSong(song);
    }

    @Test
    public void newAddsComeFromTheAddedTimeAndPlayHistoryFromThePlayedTime() throws Exception {
        // Seconds, the unit the inserted added time uses.
        long now = System.currentTimeMillis() / 1000;
        insert("/music/new.mp3", now);
        // 30 days earlier (30 × 86400 = 2592000 seconds); the test expects this song to be absent
        // from recently added.
        insert("/music/old.mp3", now - 30 * 86400);
        ContentValues played = new ContentValues();
        played.put("last_played_time", now);
        // Sets last_played_time directly on the songs table, matching the row by its data column,
        // the file path.
        SongDatabaseHelper.getInstance().getWritableDatabase().update("songs", played, "data=?", new String[]{"/music/old.mp3"});

        LocalModel model = new LocalModel();
        model.reload();
        // reload fills the lists off the test thread, so this polls up to 100 times and idles the
        // main looper each time so work posted to it runs.
        for (int i = 0; i < 100 && (model.recentlyAdded.isEmpty() || model.playHistory.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, model.recentlyAdded.size());
        assertEquals("/music/new.mp3", ((MusicItem) model.recentlyAdded.get(0)).getFilepath());
        assertEquals(1, model.playHistory.size());
        assertEquals("/music/old.mp3", ((MusicItem) model.playHistory.get(0)).getFilepath());
    }

    @Test
    public void theSortOrderIsSavedWhenTheAppStopsNotOverwrittenOnResume() {
        SharedPreferences prefs = app.getSharedPreferences("local_prefer", 0);
        // commit writes at once, so the model reads 2 on start.
        prefs.edit().putInt("local_prefer_sort", 2).commit();
        LocalModel model = new LocalModel();
        model.onStart();
        model.onResume();
        // Starting and resuming leave the saved value untouched.
        assertEquals(2, prefs.getInt("local_prefer_sort", 0));

        model.sortOrder = 1;
        model.onPause();
        model.onStop();
        // The changed field reaches the preferences only through pause and stop.
        assertEquals(1, prefs.getInt("local_prefer_sort", 0));
    }
}
