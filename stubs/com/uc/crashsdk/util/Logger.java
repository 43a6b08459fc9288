// Stand-in (stubs/) for the crash SDK's debug log, outside code that can't be had.
package com.uc.crashsdk.util;

import android.util.Log;

/**
 * Stand-in for the crash SDK's debug log (the SDK can't be had).
 */
public final class Logger {
    public static void log(String message) {
        Log.d("crashsdk", message);
    }
}
