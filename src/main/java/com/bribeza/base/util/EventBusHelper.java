package com.bribeza.base.util;

import com.bribeza.framework.Message2;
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

    public static void postEvent(Message2 event) {
        try {
            bus.post(event);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * This and postEventQuietly run exactly the same code as postEvent.
     */
    public static void postEventSafely(Message2 event) {
        try {
            bus.post(event);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }

    public static void postEventQuietly(Message2 event) {
        try {
            bus.post(event);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }
}
