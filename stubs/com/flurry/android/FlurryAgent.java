// Stand-in (stubs/) for the Flurry analytics SDK, outside code that can't be had.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (an outside analytics service that can't be had): it
 * keeps the settings and the session count, and writes events to the log when logging is on.
 */
public final class FlurryAgent {
    private static boolean logEnabled;
    private static int logLevel = Log.WARN;
    private static String apiKey;
    private static int openSessions;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Does nothing here; Flurry itself reports uncaught exceptions when this is set.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setVersionName(String versionName) {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    /**
     * Flurry sends events to its service; this stub only logs them.
     */
    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        if (logEnabled && apiKey != null) {
            Log.println(logLevel, "FlurryAgent", eventName + " " + params);
        }
    }
}
