package com.bribeza.music.service.local;

import android.content.Context;
import android.content.Intent;

import com.bribeza.base.util.GlobalContext;

public final class TaskLauncher
{
  /**
   * Both launchers put the path in task_name and target_path. They differ only in task_type, 1 or
   * 2.
   */
  public static void startTaskTypeOne(String paramString)
  {
    Context localContext = GlobalContext.context;
    localContext = GlobalContext.appContext;
    Intent localIntent = new Intent(localContext, YoloIntentService.class);
    localIntent.putExtra("task_type", 1);
    localIntent.putExtra("task_name", paramString);
    localIntent.putExtra("target_path", paramString);
    localContext = GlobalContext.context;
    // The service is started from the application context, not a caller's context.
    GlobalContext.appContext.startService(localIntent);
  }
  
  public static void startTaskTypeTwo(String paramString)
  {
    Context localContext = GlobalContext.context;
    localContext = GlobalContext.appContext;
    Intent localIntent = new Intent(localContext, YoloIntentService.class);
    localIntent.putExtra("task_type", 2);
    localIntent.putExtra("task_name", paramString);
    localIntent.putExtra("target_path", paramString);
    localContext = GlobalContext.context;
    GlobalContext.appContext.startService(localIntent);
  }
}
