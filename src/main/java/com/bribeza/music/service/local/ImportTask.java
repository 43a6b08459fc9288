/*
 * Rebuilds the local library from the platform media store. It wipes the songs, albums, artists
 * and parents tables, then inserts albums, artists, songs and folders fetched through
 * MediaStoreSource, in that order. Import state 0 is saved before the wipe and 1 only after
 * folders are imported, so a run that stops midway leaves state 0 behind. At the end the elapsed
 * time is reported and MediaSourceManager switches to its default solution.
 */
package com.bribeza.music.service.local;

import android.database.sqlite.SQLiteDatabase;

import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.library.store.MediaStoreSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImportTask
  extends LocalTask
{
  ImportTask()
  {
    super("ImportTask");
    this.exclusive = true;
  }
  
  @Override
  public final void execute()
  {
    long l1 = System.currentTimeMillis();
    new MediaStoreHelper();
    MediaStoreHelper.saveImportState(0);
    SQLiteDatabase localSQLiteDatabase = SongDatabaseHelper.getInstance().getWritableDatabase();
    localSQLiteDatabase.delete("songs", null, null);
    localSQLiteDatabase.delete("albums", null, null);
    localSQLiteDatabase.delete("artists", null, null);
    localSQLiteDatabase.delete("parents", null, null);
    System.currentTimeMillis();
    ArrayList localArrayList = new MediaStoreSource().getAlbums(AppContext.context);
    if (localArrayList != null)
    {
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        AlbumItem localAlbumItem = (AlbumItem)localIterator.next();
        // A cover path is kept only when its file exists and is non-empty; otherwise it is set to
        // "" before insertion rather than left null.
        if (StringUtils.isEmpty(localAlbumItem.coverPath))
        {
          localAlbumItem.coverPath = "";
        }
        else
        {
          File localFile = new File(localAlbumItem.coverPath);
          if ((localFile.exists()) && (localFile.length() != 0L))
          {
            // A cover lying outside the app's album-art directory is also recorded in coverId3,
            // keeping that external location alongside coverPath.
            if (!localAlbumItem.coverPath.startsWith(StoragePaths.peekInstance().getAlbumArtDir())) {
              localAlbumItem.coverId3 = localAlbumItem.coverPath;
            }
          }
          else
          {
            localAlbumItem.coverPath = "";
          }
        }
        MusicDao.insertAlbum(localAlbumItem);
      }
    }
    System.currentTimeMillis();
    System.currentTimeMillis();
    localArrayList = new MediaStoreSource().getArtists(AppContext.context);
    MusicDao.insertArtists(localArrayList);
    System.currentTimeMillis();
    System.currentTimeMillis();
    localArrayList = new MediaStoreSource().getSongs(AppContext.context, 1);
    MusicDao.insertSongs(localArrayList);
    System.currentTimeMillis();
    MediaStoreHelper.importFolders();
    MediaStoreHelper.saveImportState(1);
    // l1 becomes the run duration in milliseconds, measured from the start of execute.
    l1 = System.currentTimeMillis() - l1;
    StatsReporter.reportImportCount(l1);
    MediaSourceManager.getInstance().useDefaultSolution();
  }
}
