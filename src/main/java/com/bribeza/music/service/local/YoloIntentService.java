/*
 * Runs as a started service that serializes work onto a single background thread. onCreate starts
 * a HandlerThread and binds a TaskMessageHandler to its looper, and each start request is wrapped
 * in a Message and queued to that handler in arrival order. pendingTasks holds LocalTask objects,
 * and the static helpers report whether any task, or an ImportTask in particular, is waiting.
 * Binding is not supported.
 */
package com.bribeza.music.service.local;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class YoloIntentService
  extends Service
{
  Thread workerThread;
  private volatile Looper looper;
  private volatile TaskMessageHandler handler;
  /**
   * A CopyOnWriteArrayList lets hasPendingImportTask iterate over a snapshot while the list
   * changes on another thread.
   */
  CopyOnWriteArrayList<LocalTask> pendingTasks;
  private String workerName;
  
  public YoloIntentService()
  {
    this.pendingTasks = new CopyOnWriteArrayList();
    this.workerName = "YoloIntentService";
  }
  
  // True when an ImportTask is among the pending tasks
  static boolean hasPendingImportTask(YoloIntentService paramYoloIntentService)
  {
    if (paramYoloIntentService.pendingTasks != null)
    {
      Iterator localIterator = paramYoloIntentService.pendingTasks.iterator();
      while (localIterator.hasNext()) {
        if (localIterator.next() instanceof ImportTask) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
  static boolean hasPendingTasks(YoloIntentService paramYoloIntentService)
  {
    return paramYoloIntentService.pendingTasks.size() > 0;
  }
  
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }
  
  public void onCreate()
  {
    super.onCreate();
    HandlerThread localHandlerThread = new HandlerThread("IntentService[" + this.workerName + "]");
    localHandlerThread.start();
    this.looper = localHandlerThread.getLooper();
    this.handler = new TaskMessageHandler(this, this.looper);
  }
  
  public void onStart(Intent paramIntent, int paramInt)
  {
    Message localMessage = this.handler.obtainMessage();
    localMessage.arg1 = paramInt;
    localMessage.obj = paramIntent;
    // arg1 carries the start id and obj carries the intent for the handler.
    this.handler.sendMessage(localMessage);
  }
  
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Both start entry points share the same queue path through onStart.
    onStart(paramIntent, paramInt2);
    return 2;
  }
  
  public void onDestroy()
  {
    // Quitting the looper ends the worker thread, and messages still queued are dropped.
    this.looper.quit();
  }
}
