// Stand-in (stubs/) for the crash SDK's Java crash handler, outside code that can't be had.
package com.uc.crashsdk;

/**
 * Stand-in for the crash SDK's Java crash handler (the SDK can't be had): it tells the app,
 * writes the crash log through CrashLogWriter, then hands the exception on to the handler it
 * replaced.
 */
public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    private static boolean enabled = false;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public static void install() {
        enabled = true;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (enabled) {
            handle(e, false);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            e.printStackTrace();
        }
    }

    /** sdkError marks a failure inside the SDK itself: the app is not told of it. */
    public void handle(Throwable e, boolean sdkError) {
        if (!sdkError) {
            try {
                CallbackDispatcher.notifyCrash();
            } catch (Throwable callbackError) {
                // the crash log is written all the same
            }
        }
        CrashLogWriter.writeJavaLog(Thread.currentThread(), e);
    }
}
