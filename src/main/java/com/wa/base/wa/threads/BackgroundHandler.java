/*
 * Holds one handler, built when the class first loads, for a background-priority thread named
 * WaBackgroundHandlerThread, and getHandler returns it. That handler is a DefaultHandler bound to
 * this thread's looper.
 */
package com.wa.base.wa.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

final class BackgroundHandler extends Handler {
    private static HandlerThread thread = null;
    private static DefaultHandler handler = null;

    static {
        thread = new HandlerThread("WaBackgroundHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        handler = new DefaultHandler(thread.getLooper());
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override // android.os.Handler
    public final String toString() {
        return "HandlerEx (WaBackgroundHandlerThread) {}";
    }
}
