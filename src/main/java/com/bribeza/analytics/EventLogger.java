/*
 * Turns alternating key and value strings into a map and sends it with the event name to Flurry.
 */
package com.bribeza.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class EventLogger {

    /**
     * 上报统计事件
     *
     * @param eventName 事件名
     * @param paramKeyValues 按顺序成对排列的字段名和值
     */
    public static void logEvent(String eventName, String... paramKeyValues) {

        String msg = "logEvent: " + eventName;

        Map<String, String> params = new HashMap<String, String>();
        int n = paramKeyValues.length;

        // An odd count would leave a key without a value, so it throws AssertionError before
        // anything is logged.
        if (n % 2 != 0) {
            throw new AssertionError("paramKeyValues must be paired");
        }

        // For ("a", "1", "b", "2") it puts a=1 and b=2, and a repeated key keeps the later value.
        for (int i = 0; i < n; i += 2) {
            String key = paramKeyValues[i];
            String value = paramKeyValues[i + 1];
            params.put(key, value);
        }

        FlurryAgent.logEvent(eventName, params, false);
    }

}
