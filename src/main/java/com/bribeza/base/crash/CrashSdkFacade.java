package com.bribeza.base.crash;

import android.content.Context;

import com.bribeza.analytics.SessionTracker;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.TaskScheduler;

import java.util.HashMap;

/**
 * Static facade over the crash SDK. crashSdk is null until init, so every other call except
 * setStateStack, reset and markForeground needs init first.
 */
public final class CrashSdkFacade {
    private static final byte[] STATE_STACK_KEY = "state-stack".getBytes();
    static com.uc.crashsdk.b.c crashSdk = null;
    private static final HashMap stateCache = new HashMap();
    /**
     * Returned as-is for the "state-stack:" request and may be null.
     */
    static String stateStack = null;
    private static boolean pendingFlush = false;
    private static boolean inForeground = false;
    private static boolean reportEnabled = true;

    public static void setStateStack(String stateStackData) {
        stateStack = stateStackData;
    }

    public static void init(Context context) {
        crashSdk = com.uc.crashsdk.e.a(context, new CrashConfigProvider((byte) 0), new CrashEventHandler(), "http://crash-upload.example:8012/upload");
        crashSdk.a();
        CrashReportBuilder.getInstance();
        // Pending reports are sent at startup only on a fresh install or after a version upgrade.
        if (InstallTracker.isNewInstall(com.uc.crashsdk.d.a()) || InstallTracker.isVersionUpgraded(com.uc.crashsdk.d.a())) {
            sendReports();
        }
        // These keys must match the ids handled in CrashEventHandler.a(String), or the handler
        // returns "".
        logEvent("pre-crash:", com.uc.crashsdk.b.f.Java);
        logEvent("state-stack:", com.uc.crashsdk.b.f.Java);
    }

    public static void resume() {
        crashSdk.b();
    }

    private static void logEvent(String key, com.uc.crashsdk.b.f dataType) {
        crashSdk.a(key, dataType);
    }

    /**
     * Restores the flags to their initial values.
     */
    public static void reset() {
        inForeground = false;
        pendingFlush = false;
        reportEnabled = true;
    }

    public static void pause() {
        crashSdk.c();
    }

    public static void sendReports() {
        SessionTracker.clearFlags();
        crashSdk.d();
        if (pendingFlush) {
            CrashEventHandler.clearState();
        }
    }

    public static void flush() {
        crashSdk.e();
    }

    public static void markForeground() {
        inForeground = true;
    }

    /**
     * Posts nothing while reportEnabled is false.
     */
    public static void scheduleReport() {
        if (reportEnabled) {
            TaskScheduler.post(1, new Runnable() {
                @Override
                public final void run() {
                    CrashSdkFacade.crashSdk.f();
                }
            });
        }
    }
}
