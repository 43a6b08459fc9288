/*
 * Starts one thread named WaHandlerThread with priority 11 when the class first loads, and keeps a
 * handler on its looper for getHandler to return.
 */
package com.wa.base.wa.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

final class DefaultHandler extends Handler {
    private static HandlerThread thread = null;
    private static DefaultHandler handler = null;

    static {
        thread = new HandlerThread("WaHandlerThread", 11);
        thread.start();

        // getLooper waits until the started thread has prepared its looper, so the handler is
        // always bound.
        handler = new DefaultHandler(thread.getLooper());
    }

    public DefaultHandler(Looper looper) {
        super(looper);
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override // android.os.Handler
    public final String toString() {
        return "HandlerEx (WaHandlerThread) {}";
    }
}
