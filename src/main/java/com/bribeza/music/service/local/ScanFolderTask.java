/*
 * Scans one folder's direct children with a fresh MediaScanner and broadcasts
 * ACTION_DB_DATA_CHANGED only if the scan inserted or deleted a row. folderPath is not set by the
 * constructor and must be assigned before execute.
 */
package com.bribeza.music.service.local;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;

public final class ScanFolderTask
  extends LocalTask
{
  String folderPath;
  
  ScanFolderTask(String paramString)
  {
    super("ScanFolderTask," + paramString);
  }
  
  @Override
  public final void execute()
  {
    MediaScanner localMediaScanner = new MediaScanner();
    localMediaScanner.scanFolder(this.folderPath);
    if (localMediaScanner.hasChangesFlag())
    {
      LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    }
  }
}
