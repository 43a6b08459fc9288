package com.bribeza.base.util;

import com.bribeza.framework.Message2;

public final class EventBusHelper {

    /**
     * One bus is shared by the whole process.
     */
    private static final com.squareup.otto.b bus = new com.squareup.otto.b(com.squareup.otto.i.a);

    /**
     * Exceptions of type d are logged and not rethrown, so callers never see a failure here.
     */
    public static void register(Object object) {
        try {
            bus.a(object);
        } catch (com.squareup.otto.d e) {
            ExceptionUtils.logException(e);
        }
    }

    public static void unregister(Object object) {
        try {
            bus.b(object);
        } catch (com.squareup.otto.d e) {
            ExceptionUtils.logException(e);
        }
    }

    public static void postEvent(Message2 event) {
        try {
            bus.c(event);
        } catch (com.squareup.otto.d e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * This and postEventQuietly run exactly the same code as postEvent.
     */
    public static void postEventSafely(Message2 event) {
        try {
            bus.c(event);
        } catch (com.squareup.otto.d e) {
            ExceptionUtils.logException(e);
        }
    }

    public static void postEventQuietly(Message2 event) {
        try {
            bus.c(event);
        } catch (com.squareup.otto.d e) {
            ExceptionUtils.logException(e);
        }
    }
}
