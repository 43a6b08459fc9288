/*
 * Checks that SettingsModel and HomeDataModel save their data and that a new instance reads it
 * back. MediaFolders.currentFolder points at a fresh temporary folder in each test, so every test
 * starts with nothing saved. The test registers itself on EventBusHelper to capture the
 * SongSearchRequest that handlePageRequest posts when it can serve a page from the saved list.
 */
package com.bribeza.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribeza.base.MediaFolders;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.DataStore;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.playback.SettingsRecord;
import com.bribeza.music.network.event.SongQueueEvent;
import com.bribeza.music.network.query.SongSearchRequest;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read right after handlePageRequest returns, so the post is expected to be delivered before
     * the call returns.
     */
    SongSearchRequest page;

    @Subscribe
    public void onPage(SongSearchRequest event) {
        page = event;
    }

    @Test
    public void settingsAreBlankUntilSavedThenReadBackByANewModel() {
        MediaFolders.currentFolder = folder.getRoot().getPath();
        SettingsModel first = new SettingsModel();
        // With nothing saved, read returns false and leaves the record equal to a fresh one.
        assertFalse(first.framework.read("config", "setting", first.record));
        assertTrue(first.record.equals(new SettingsRecord()));
        first.record.setMaxTasks(3);
        first.record.setWifiOnly(true);
        // After this call a new model reads back the two values set above with the delete-source
        // flag on.
        first.setOption(true);

        SettingsModel next = new SettingsModel();
        assertTrue(next.framework.read("config", "setting", next.record));
        assertFalse(next.record.equals(new SettingsRecord()));
        assertEquals(3, next.record.getMaxTasks());
        assertTrue(next.record.isWifiOnly());
        assertTrue(next.record.isDeleteSourceFile());
    }

    @Test
    public void homeListsAreSavedOnStopAndServeTheirPagesAfterARestart() {
        MediaFolders.currentFolder = folder.getRoot().getPath();
        HomeDataModel home = new HomeDataModel();
        home.load();
        MusicList hits = new MusicList();
        // Three songs, so a page size of 2 gives one full page and one partial page.
        assertTrue(hits.parse("{\"title\":\"Hit Songs\",\"updateTime\":5,\"data\":[{\"_id\":\"1\",\"songName\":\"a\"},"
                + "{\"_id\":\"2\",\"songName\":\"b\"},{\"_id\":\"3\",\"songName\":\"c\"}]}"));
        home.charts.add(hits);
        // Stopping saves the charts that the next model loads.
        home.onStop();

        HomeDataModel restarted = new HomeDataModel();
        restarted.load();
        assertEquals(3, restarted.findMusicList("Hit Songs").getMusics().size());
        EventBusHelper.register(this);
        // Unregisters in finally so a failed assertion does not leave the test subscribed to the
        // bus.
        try {
            assertTrue(restarted.handlePageRequest(new SongQueueEvent(ListKind.MusicList, "Hit Songs", 1, 2)));
        } finally {
            EventBusHelper.unregister(this);
        }
        // Page 1 with size 2 covers songs "a" and "b", and arg1 echoes the page number.
        assertEquals(1, page.arg1);
        MusicList first = (MusicList) page.source;
        assertEquals(2, first.getMusics().size());
        assertEquals("b", first.getMusics().get(1).getSongName());
        // a page the saved list does not wholly hold is left to the network
        assertFalse(restarted.handlePageRequest(new SongQueueEvent(ListKind.MusicList, "Hit Songs", 2, 2)));
    }
}
