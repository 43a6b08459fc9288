/*
 * Checks the queue on its Handler: while work is pending or a save is running, it re-posts the
 * queue's check runnable for 60 seconds later; otherwise, unless suspended, it reports the queue
 * stopped.
 */
package com.bribeza.download;

final class CheckQueueRunnable implements Runnable {
    final DownloadQueue queue;

    CheckQueueRunnable(DownloadQueue downloadQueue) {
        queue = downloadQueue;
    }

    @Override
    public final void run() {
        
        // Clearing pending posts of this runnable first keeps repeated runs from stacking
        // duplicate checks.
        queue.handler.removeCallbacks(this);
        
        if (queue.hasPendingWork() || queue.busy) {
            
            queue.handler.postDelayed(queue.checkRunnable, 60000L);
        } else {
            if (!queue.suspended) {
                queue.dispatcher.onQueueStopped();
            }
        }
    }
}
