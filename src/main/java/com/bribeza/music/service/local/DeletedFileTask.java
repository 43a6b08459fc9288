/*
 * Removes one song row by its file path and broadcasts ACTION_DB_DATA_CHANGED only when MusicDao
 * reports a deletion. filePath is not set by the constructor, so it must be assigned before
 * execute.
 */
package com.bribeza.music.service.local;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.database.MusicDao;

public final class DeletedFileTask
  extends LocalTask
{
  String filePath;
  
  DeletedFileTask(String paramString)
  {
    super("DeletedFileTask," + paramString);
  }
  
  @Override
  public final void execute()
  {
    if ((!TextUtils.isEmpty(this.filePath)) && (MusicDao.deleteSongByPath(this.filePath)))
    {
      LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    }
  }
}
