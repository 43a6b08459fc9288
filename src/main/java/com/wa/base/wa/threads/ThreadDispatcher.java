package com.wa.base.wa.threads;

import android.os.Handler;
import android.os.Looper;

public final class ThreadDispatcher {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static long startTime = 0;

    // 1 posts to the main thread, 2 to the background thread, 3 to the worker thread (timed)
    public static void post2(int threadIndex, final Runnable runnable) {
        if (threadIndex == 1) {
            mainHandler.post(runnable);
        } else if (threadIndex == 2) {
            BackgroundHandler.getHandler().post(runnable);
        } else if (threadIndex == 3) {
            // Only this wrapper sets startTime, so a nonzero value means a worker-thread task is
            // running.
            DefaultHandler.getHandler().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    ThreadDispatcher.startTime = System.currentTimeMillis();
                    runnable.run();
                    ThreadDispatcher.startTime = 0L;
                }
            });
        }
    }

    public static Looper getLooper2() {
        return DefaultHandler.getHandler().getLooper();
    }

    // Time spent in the task currently running on the worker thread, or 0 if none
    public final static long getElapsedTime() {
        return startTime != 0 ? System.currentTimeMillis() - startTime : 0;
    }
}
