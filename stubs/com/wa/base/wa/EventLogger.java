// Stand-in (stubs/) for the WA stats SDK's logging front, outside code that can't be had.
package com.wa.base.wa;

/**
 * Stand-in for the WA stats SDK's logging front (the SDK can't be had): events go to WaStats,
 * which keeps them until a flush hands them to the app's sender.
 */
public final class EventLogger {

    public static void log(String group, StatEvent event) {
        WaStats.add(group, event);
    }

    /** A two-string event: category and action, in the corepv group. */
    public static void log(String category, String action) {
        log("corepv", StatEvent.create().category(category).action(action));
    }

    public static void logNow(String group, StatEvent event) {
        log(group, event);
        WaStats.flush(1);
    }

    /** The named fields get their values from the app's ParamsBase. */
    public static void logWithFields(String group, StatEvent event, String... fieldNames) {
        for (String name : fieldNames) {
            event.put(name, WaStats.value(name));
        }
        log(group, event);
    }

    public static void logNowWithFields(String group, StatEvent event, String... fieldNames) {
        logWithFields(group, event, fieldNames);
        WaStats.flush(1);
    }

    public static void logFields(String group, String... fieldNames) {
        logWithFields(group, StatEvent.create(), fieldNames);
    }

    public static void logFlagged(String group, boolean now, StatEvent event) {
        if (now) {
            logNow(group, event);
        } else {
            log(group, event);
        }
    }

    /** 1 opens a session, 2 closes it and flushes. */
    public static void logSession(int type) {
        log("corepv", StatEvent.create().category("session").action(type == 1 ? "start" : "end"));
        if (type != 1) {
            WaStats.flush(2);
        }
    }

    public static void flush(int reason) {
        WaStats.flush(reason);
    }
}
