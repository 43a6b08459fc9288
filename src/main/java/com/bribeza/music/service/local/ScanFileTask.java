/*
 * Scans a single file with a fresh MediaScanner and broadcasts ACTION_DB_DATA_CHANGED only if the
 * scan inserted or deleted a row. filePath is not set by the constructor and must be assigned
 * before execute.
 */
package com.bribeza.music.service.local;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;

public final class ScanFileTask
  extends LocalTask
{
  String filePath;
  
  public ScanFileTask(String paramString)
  {
    super("ScanFileTask," + paramString);
  }
  
  @Override
  public final void execute()
  {
    MediaScanner localMediaScanner = new MediaScanner();
    localMediaScanner.scanFile(this.filePath);
    if (localMediaScanner.hasChangesFlag())
    {
      LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    }
  }
}
