/*
 * Starts YoloIntentService with an intent whose extras carry a task type and the given string as
 * both task_name and target_path. The two methods differ only in the type value, 1 or 2. The
 * intent is built and started against AppContext.appContext, and reading those extras is left to
 * the service.
 */
package com.bribeza.music.service.local;

import android.content.Context;
import android.content.Intent;

import com.bribeza.base.util.AppContext;

public final class TaskLauncher
{
  public static void startTaskTypeOne(String paramString)
  {
    Context localContext = AppContext.context;
    localContext = AppContext.appContext;
    Intent localIntent = new Intent(localContext, YoloIntentService.class);
    localIntent.putExtra("task_type", 1);
    localIntent.putExtra("task_name", paramString);
    localIntent.putExtra("target_path", paramString);
    localContext = AppContext.context;
    AppContext.appContext.startService(localIntent);
  }
  
  public static void startTaskTypeTwo(String paramString)
  {
    Context localContext = AppContext.context;
    localContext = AppContext.appContext;
    Intent localIntent = new Intent(localContext, YoloIntentService.class);
    localIntent.putExtra("task_type", 2);
    localIntent.putExtra("task_name", paramString);
    localIntent.putExtra("target_path", paramString);
    localContext = AppContext.context;
    AppContext.appContext.startService(localIntent);
  }
}
