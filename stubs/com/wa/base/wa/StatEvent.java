// Stand-in (stubs/) for the WA stats SDK's event builder, outside code that can't be had.
package com.wa.base.wa;

import java.util.LinkedHashMap;

/**
 * Stand-in for the WA stats SDK's event builder (the SDK can't be had): an ordered list of
 * key/value fields, category and action among them.
 */
public final class StatEvent {
    final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

    public static StatEvent create() {
        return new StatEvent();
    }

    public StatEvent category(String category) {
        return put("ct", category);
    }

    public StatEvent action(String action) {
        return put("ac", action);
    }

    /** A null key is dropped; a null value is kept as an empty one. */
    public StatEvent put(String key, String value) {
        if (key != null) {
            fields.put(key, value == null ? "" : value);
        }
        return this;
    }

    public StatEvent putLong(String key, long value) {
        return put(key, String.valueOf(value));
    }
}
