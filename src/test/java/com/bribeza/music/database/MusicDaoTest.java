/*
 * Inserts songs through MusicDao the way a media scan would, then reads them back by path and by
 * album name. The test checks the fields the lists show, the fallback title taken from the file
 * name, and that two songs share one album row. AppContext, FlagStore and StoragePaths are
 * initialised before the first DAO call.
 */
package com.bribeza.music.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.playlist.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicDaoTest {

    /**
     * Sets every field the reading side is checked against, including the new flag and a cover
     * path built from the album name.
     */
    private static MusicItem scanned(String title, String album, String path) {
        // filled the way MediaScanner fills a file it imports
        MusicItem song = new MusicItem();
        song.setTitle(title);
        song.setArtist("Arijit Singh");
        song.setAlbumName(album);
        song.setFilepath(path);
        song.setAddedTime(1700000000L);
        song.setAlbumArt("/covers/" + album + ".png");
        song.setNew(true);
        return song;
    }

    @Test
    public void aScannedSongReadsBackFromTheCursorWithWhatTheListsShow() {
        // These three must be set up before MusicDao is used.
        AppContext.init(RuntimeEnvironment.getApplication());
        FlagStore.init(RuntimeEnvironment.getApplication());
        StoragePaths.getInstance(RuntimeEnvironment.getApplication());
        MusicDao.insertSong(scanned("Tum Hi Ho", "Aashiqui 2", "/music/a.mp3"));

        MusicItem back = MusicDao.findSongByPath("/music/a.mp3");
        assertEquals("Tum Hi Ho", back.getTitle());
        assertEquals("Arijit Singh", back.getArtist());
        assertEquals("Aashiqui 2", back.getAlbumName());
        assertEquals("/covers/Aashiqui 2.png", back.getAlbumArt());
        assertTrue(back.isNew());

        // An empty title and a lower-case album name: these test the title fallback and the
        // case-insensitive album match.
        MusicDao.insertSong(scanned("", "aashiqui 2", "/music/Sun Raha Hai.mp3"));
        // no title: the file name without its extension
        assertEquals("Sun Raha Hai", MusicDao.findSongByPath("/music/Sun Raha Hai.mp3").getTitle());

        // both songs share one album row, found without regard to case; the newer cover wins
        AlbumItem album = MusicDao.findAlbumByName("AASHIQUI 2");
        // The album's song count is kept as a string.
        assertEquals("2", album.numOfSongs);
        // The song carries the album id both directly and through its album item.
        assertEquals(album.albumId, back.getAlbumId());
        assertEquals(album.albumId, back.getAlbumItem().albumId);
        // The cover of the second insert, whose album name was lower case, replaced the first one.
        assertEquals("/covers/aashiqui 2.png", album.coverPath);
    }
}
