/*
 * Writes files of a chosen size under the app's files directory, hands each to
 * TaskLauncher.startTaskTypeTwo, and uses Robolectric to build the YoloIntentService from the
 * intent that call starts. The scan helper polls until the service has stopped itself, then
 * destroys it, drains the main looper and looks the path up through MusicDao. A null result
 * therefore means the file never became a library song.
 */
package com.bribeza.music.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.playlist.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Folder monitor and scan screen hand files to YoloIntentService through TaskLauncher; its worker
 * threads run the scan. The host's part: Robolectric creates the service for the started intent.
 */
@RunWith(RobolectricTestRunner.class)
public class YoloIntentServiceTest {

    /**
     * The content is all zero bytes; only the length and the extension vary between tests, and the
     * tags come from ShadowMediaMetadataRetriever, keyed by the returned path.
     */
    private static String audioFile(Application app, String name, int bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file.getAbsolutePath();
    }

    private static MusicItem scan(Application app, String path) throws Exception {
        TaskLauncher.startTaskTypeTwo(path);
        // startTaskTypeTwo leaves a started-service intent on the shadow application, which is
        // taken here and used to build and start the service.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<YoloIntentService> service =
                Robolectric.buildService(YoloIntentService.class, started).create().startCommand(0, 1);
        // the runner thread stops the service once its queue is empty
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return MusicDao.findSongByPath(path);
    }

    @Test
    public void aScannedFileBecomesALibrarySongWithItsTags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = audioFile(app, "tune.mp3", 150000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tune");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");

        MusicItem song = scan(app, path);
        assertNotNull(song);
        assertEquals("Tune", song.getTitle());
        assertEquals("Band", song.getArtist());
        // With no album tag given, the album name comes out as the name of the file's folder, here
        // the files directory.
        assertEquals(app.getFilesDir().getName(), song.getAlbumName());
    }

    @Test
    public void filesTooSmallOrNotAudioAreLeftOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 150000 bytes is the smallest size kept: one byte less is left out, and a .txt file of
        // full size is left out for its extension.
        assertNull(scan(app, audioFile(app, "short.mp3", 149999)));
        assertNull(scan(app, audioFile(app, "notes.txt", 150000)));
    }
}
