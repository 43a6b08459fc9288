/*
 * Adapts a Runnable to a TimerTask, so run() just calls the wrapped action; the queue schedules
 * retries this way.
 */
package com.bribeza.download;

import java.util.TimerTask;

final class ActionTimerTask extends TimerTask {
    final DownloadQueue queue;

    ActionTimerTask(DownloadQueue downloadQueue2, Runnable runnable) {
        queue = downloadQueue2;
        action = runnable;
    }

    final Runnable action;

    @Override
    public final void run() {
        action.run();
    }
}
