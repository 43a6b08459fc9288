package com.bribeza.base.util;

import android.os.Handler;
import android.os.Looper;

import com.bribeza.framework.BusMessage;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBusHelper {

    /**
     * One bus is shared by the whole process.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * Exceptions that Bus throws are logged and not rethrown, so callers never see a failure here.
     */
    public static void register(Object object) {
        try {
            bus.register(object);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }

    public static void unregister(Object object) {
        try {
            bus.unregister(object);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Handlers touch views, so an event posted on another thread (a network or download answer)
     * is delivered on the main thread.
     */
    public static void postEvent(final BusMessage event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    postEvent(event);
                }
            });
            return;
        }
        try {
            bus.post(event);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * This and postEventQuietly do exactly what postEvent does.
     */
    public static void postEventSafely(BusMessage event) {
        postEvent(event);
    }

    public static void postEventQuietly(BusMessage event) {
        postEvent(event);
    }
}
