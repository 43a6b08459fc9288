package com.bribeza.download;

import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StringUtils;

/**
 * Runs after the retry delay and skips cancelled tasks. For a granted attempt: attempts 2, 5 and 7
 * turn off auto-retry. Attempts 3, 7 and 9 with a client error mark the task interrupted if its
 * resolved URL differs from the request URL; an interrupted task then takes the model's source URL.
 * Without an attempt, completeTask records the failure.
 */
final class TaskRetryRunnable implements Runnable {
    final DownloadQueue queue;

    TaskRetryRunnable(DownloadQueue downloadQueue, DownloadTask downloadTask) {
        queue = downloadQueue;
        task = downloadTask;
    }

    final DownloadTask task;

    @Override
    public final void run() {
        if(task.cancelled)
            return;
        try
        {
            if (task.acquireAttempt(System.currentTimeMillis())) {
                if(task.getAttempts() == 2 || task.getAttempts() == 5 || task.getAttempts() == 7)
                    task.setAutoRetry(false);
                else
                    task.setAutoRetry(true);
                
                if((task.getAttempts() == 3 || task.getAttempts() == 7 || task.getAttempts() == 9) 
                        && task.isHttpClientError())
                {
                    if(StringUtils.isNotEmpty(task.getResolvedUrl()) && !task.getRequestUrl().equals(task.getResolvedUrl()))
                        task.setInterrupted(true);
                    else
                        task.setInterrupted(false);
                }
                else
                    task.setInterrupted(false);
                
                if(task.isInterrupted())
                    task.setResolvedUrl(task.getOwnerModel().getSourceUrl());
                else
                    task.setLastDownloaded(task.getDownloadedBytes());
                
                queue.startTask(task);
                
                if (task.getAttempts() == 1) {
                }
                return;
            }

            queue.completeTask(task);

            return;
        }
        catch(Exception e)
        {
            ExceptionUtils.logException(e);
        }
    }
}
