package com.bribeza.base.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on three queues, each served in order by one thread: 0 is the worker thread for
 * network and other slow work, 1 a background thread of lower priority, and 2 the main thread.
 * execute without a queue runs tasks side by side on a pool of threads instead. The threads start
 * on first use and live as long as the process, so loopers handed out stay valid after shutdown,
 * which only drops the tasks still waiting.
 */
public final class TaskScheduler {
    private static final Handler[] handlers = new Handler[3];

    private static ThreadPoolExecutor pool;

    private static synchronized ThreadPoolExecutor getPool() {
        if (pool == null) {
            int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
            pool = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            Thread thread = new Thread(runnable, "TaskPool");
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
        }
        return pool;
    }

    private static synchronized Handler getHandler(int queue) {
        if (handlers[queue] == null) {
            Looper looper;
            if (queue == 2) {
                looper = Looper.getMainLooper();
            } else {
                HandlerThread thread = queue == 0
                        ? new HandlerThread("TaskWorker", Process.THREAD_PRIORITY_DEFAULT)
                        : new HandlerThread("TaskBackground", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                looper = thread.getLooper();
            }
            handlers[queue] = new Handler(looper);
        }
        return handlers[queue];
    }

    public static void post(int queue, Runnable task) {
        getHandler(queue).post(task);
    }

    public static void postDelayed(int queue, Runnable task, long delayMillis) {
        getHandler(queue).postDelayed(task, delayMillis);
    }

    public static void schedule(int queue, Runnable task) {
        post(queue, task);
    }

    public static void schedule(int queue, Runnable task, long delayMillis) {
        postDelayed(queue, task, delayMillis);
    }

    public static void execute(int queue, Runnable task) {
        post(queue, task);
    }

    /**
     * Runs the task on the pool, next to the pool's other tasks.
     */
    public static void execute(Runnable task) {
        getPool().execute(task);
    }

    /**
     * Runs the task on the pool at the given thread priority (Thread.MIN_PRIORITY to
     * Thread.MAX_PRIORITY); the pool thread gets its own priority back afterwards.
     */
    public static void execute(final Runnable task, final int priority) {
        getPool().execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int oldPriority = thread.getPriority();
                thread.setPriority(priority);
                try {
                    task.run();
                } finally {
                    thread.setPriority(oldPriority);
                }
            }
        });
    }

    public static void executeDelayed(int queue, Runnable task, long delayMillis) {
        postDelayed(queue, task, delayMillis);
    }

    /**
     * Removes the task from every queue where it still waits; a running task is not stopped.
     */
    public static synchronized void cancel(Runnable task) {
        for (Handler handler : handlers) {
            if (handler != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    /**
     * Drops every task still waiting on the worker and background queues and on the pool.
     */
    public static synchronized void shutdown() {
        for (int queue = 0; queue < 2; queue++) {
            if (handlers[queue] != null) {
                handlers[queue].removeCallbacksAndMessages(null);
            }
        }
        if (pool != null) {
            pool.getQueue().clear();
        }
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Looper getWorkerLooper() {
        return getHandler(0).getLooper();
    }

    public static Looper getBackgroundLooper() {
        return getHandler(1).getLooper();
    }
}
