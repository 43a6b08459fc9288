/*
 * Prunes the song table of entries whose file is gone or too small. It first collects every
 * non-empty file path from a full song query, then checks each path on disk. For each path that
 * fails the check it deletes both the database row and the file. It sends one
 * ACTION_DB_DATA_CHANGED local broadcast only if at least one path failed.
 */
package com.bribeza.music.service.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.AppContext;
import com.bribeza.music.database.MusicDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ClearUnexistedSongsTask
  extends LocalTask
{
  ClearUnexistedSongsTask()
  {
    super("ClearUnExistedSongs");
  }
  
  @Override
  public final void execute()
  {
    ArrayList localArrayList = new ArrayList();
    Context localContext = AppContext.context;
    Context localAppContext = AppContext.appContext;
    boolean bool = false;
    // Paths are gathered and the cursor is closed before any deletion, so rows are never removed
    // while a cursor over them is still open.
    Cursor localCursor = MusicDao.querySongsByTitle(null, null);
    if (localCursor != null)
    {
      while (localCursor.moveToNext())
      {
        String str = MusicDao.songFromCursor(localCursor).getFilepath();
        if (!TextUtils.isEmpty(str)) {
          localArrayList.add(str);
        }
      }
      localCursor.close();
    }
    Iterator localIterator = localArrayList.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      File localFile = new File(str);
      // A file under 150000 bytes is treated the same as a missing one, the same floor
      // MediaFileFilter applies when scanning; for example, a 120000-byte file is removed from the
      // table and from disk.
      if ((!localFile.exists()) || (localFile.length() < 150000L))
      {
        MusicDao.deleteSongByPath(str);
        FileUtils.deleteFile(str);
        bool = true;
      }
    }
    if (bool)
    {
      localContext = AppContext.context;
      LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    }
  }
}
