/*
 * Runs every five minutes while tasks are paused with type 3: each tick counts and marks the queue
 * suspended, then probes a public host. If the host answers, it reloads those tasks; after ten
 * failed ticks it gives up instead. Either way it cancels its timer, clears suspended and reports
 * the queue stopped when nothing remains.
 */
package com.bribeza.download;

import com.bribeza.base.http.HttpHelper;

import java.util.TimerTask;

final class IdleCheckTask
    extends TimerTask {
   IdleCheckTask(DownloadQueue downloadqueue) {
      queue = downloadqueue;
   }

   @Override
   public final void run() {
      queue.idleTicks++;
      queue.suspended = true;
      if(HttpHelper.isReachable("http://m.facebook.com")) {
         queue.reloadAll();
         if(queue.periodicTimer != null) {
            queue.periodicTimer.cancel();
            queue.periodicTimer = null;
         }

         queue.suspended = false;
         if(!queue.hasPendingWork() && !queue.busy) {
            queue.dispatcher.onQueueStopped();
         }
      } else if(queue.idleTicks < 10) {
         return;
      } else {
         if(queue.periodicTimer != null) {
            queue.periodicTimer.cancel();
            queue.periodicTimer = null;
         }

         queue.suspended = false;
         if(!queue.hasPendingWork() && !queue.busy) {
            queue.dispatcher.onQueueStopped();
         }
      }

   }

   final DownloadQueue queue;
}
