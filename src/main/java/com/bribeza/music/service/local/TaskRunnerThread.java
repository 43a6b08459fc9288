/*
 * Drains the service's pending tasks on its own thread, polling every 200 ms until none remain,
 * then stops the service.
 */
package com.bribeza.music.service.local;

final class TaskRunnerThread extends Thread {

    final YoloIntentService service;

    TaskRunnerThread(YoloIntentService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        while (YoloIntentService.hasPendingTasks(service)) {
            for (LocalTask task : service.pendingTasks) {
                // State 0 means not started, 1 started and 2 done. Exclusive tasks run inline,
                // while others are started and stay listed until a later pass sees state 2.
                boolean finished = task.state > 0;
                if (!finished) {
                    task.state = 1;
                    if (task.exclusive) {
                        task.execute();
                        task.state = 2;
                    } else {
                        task.start();
                    }
                }
                finished = task.state == 2;
                if (finished) {
                    service.pendingTasks.remove(task);
                }
            }
            try {
                sleep(200);
            } catch (InterruptedException e) {
            }
        }
        service.stopSelf();
    }

}
