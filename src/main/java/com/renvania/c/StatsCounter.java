/*
 * Process-wide static statistics: string values keyed by name, plus public byte and time fields
 * that any code can set directly.
 */
package com.renvania.c;

import java.util.HashMap;

/**
 * Counters and values of the Wi-Fi transfer statistics, kept for the process's life.
 */
public final class StatsCounter {
    private static final HashMap<String, String> values = new HashMap<String, String>();
    public static long totalBytes;
    public static long sendBytes;
    public static long recvBytes;
    public static long connectStartTime;

    /**
     * Values are kept as decimal strings. A missing key starts at "1", so three calls leave "3". A
     * non-numeric value stored through setValue makes this throw NumberFormatException.
     */
    public static synchronized void increment(String key) {
        String value = values.get(key);
        values.put(key, String.valueOf(value == null ? 1 : Long.parseLong(value) + 1));
    }

    public static synchronized void setValue(String key, String value) {
        values.put(key, value);
    }
}
