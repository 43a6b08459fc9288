/*
 * Holds two helpers for ImportTask. importFolders inserts a parents row for every folder
 * MediaStoreSource reports, and saveImportState stores an integer import state in the
 * media_store_importer preferences.
 */
package com.bribeza.music.service.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.library.store.MediaStoreSource;

import java.util.ArrayList;
import java.util.Iterator;

public final class MediaStoreHelper
{
  static void importFolders()
  {
    System.currentTimeMillis();
    MediaStoreSource localMediaStoreSource = new MediaStoreSource();
    ArrayList localArrayList = localMediaStoreSource.getFolders(AppContext.appContext);
    if (localArrayList != null)
    {
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext()) {
        // Imported folders get timestamp 0, unlike the current time that MediaScanner.scanFolder
        // stores.
        MusicDao.insertParent(((FolderItem)localIterator.next()).folderPath, 0L);
      }
    }
    System.currentTimeMillis();
  }
  
  static void saveImportState(int paramInt)
  {
    SharedPreferences.Editor localEditor = AppContext.context.getSharedPreferences("media_store_importer", Context.MODE_PRIVATE).edit();
    localEditor.putInt("media_store_state", paramInt);
    // apply writes asynchronously, so the value may reach disk after this method returns.
    localEditor.apply();
  }
}
