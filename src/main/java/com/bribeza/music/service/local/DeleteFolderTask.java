package com.bribeza.music.service.local;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.database.SongDatabaseHelper;

public final class DeleteFolderTask
  extends LocalTask
{
  String folderPath;
  
  DeleteFolderTask(String paramString)
  {
    super("DeleteFolderTask," + paramString);
  }
  
  @Override
  public final void execute()
  {
    String str = this.folderPath;
    // This is a prefix LIKE match on the folder path with a trailing separator. folderPath is not
    // set by the constructor and must be assigned before execute.
    String prefix = str.endsWith("/") ? str : str + "/";
    if (SongDatabaseHelper.getInstance().getWritableDatabase().delete("songs", "data like ?", new String[] { prefix + "%" }) > 0)
    {
      LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    }
  }
}
