/*
 * Static wrapper around the crash SDK. init builds the SDK with CrashConfigProvider and
 * CrashEventHandler, and the other methods forward lifecycle calls to it, so init must run before
 * any of them. It also holds the state-stack text that CrashEventHandler hands back to the SDK.
 */
package com.bribeza.base.crash;

import android.content.Context;

import com.bribeza.analytics.SessionTracker;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.TaskScheduler;

import java.util.HashMap;

public final class CrashSdkFacade {
    private static final byte[] STATE_STACK_KEY = "state-stack".getBytes();
    /**
     * Null until init runs; every forwarding method dereferences it.
     */
    static com.uc.crashsdk.api.ApiInterface crashSdk = null;
    private static final HashMap stateCache = new HashMap();
    static String stateStack = null;
    private static boolean pendingFlush = false;
    private static boolean inForeground = false;
    private static boolean reportEnabled = true;

    public static void setStateStack(String stateStackData) {
        stateStack = stateStackData;
    }

    public static void init(Context context) {
        // Passes the provider for configuration, the handler for callbacks, and an upload
        // endpoint.
        crashSdk = com.uc.crashsdk.CrashApiImpl.getInstance(context, new CrashConfigProvider((byte) 0), new CrashEventHandler(), "http://crash-upload.example:8012/upload");
        crashSdk.enableJavaLog();
        CrashReportBuilder.getInstance();
        // Reports are sent at startup only on a fresh install or after a version upgrade.
        if (InstallTracker.isNewInstall(com.uc.crashsdk.AppContextHolder.getAppContext()) || InstallTracker.isVersionUpgraded(com.uc.crashsdk.AppContextHolder.getAppContext())) {
            sendReports();
        }
        // Registers the same ids that CrashEventHandler.onGetCallbackInfo answers.
        logEvent("pre-crash:", com.uc.crashsdk.api.DataType.Java);
        logEvent("state-stack:", com.uc.crashsdk.api.DataType.Java);
    }

    public static void resume() {
        crashSdk.initMainProcess();
    }

    private static void logEvent(String key, com.uc.crashsdk.api.DataType dataType) {
        crashSdk.addDumpFile(key, dataType);
    }

    public static void reset() {
        inForeground = false;
        pendingFlush = false;
        reportEnabled = true;
    }

    public static void release() {
        crashSdk.closeSession();
    }

    public static void sendReports() {
        SessionTracker.clearFlags();
        crashSdk.openSession();
        if (pendingFlush) {
            CrashEventHandler.clearState();
        }
    }

    public static void flush() {
        crashSdk.onResume();
    }

    public static void markForeground() {
        inForeground = true;
    }

    /**
     * Runs openSession through TaskScheduler rather than inline, and only while reportEnabled is
     * set; reset restores it to true.
     */
    public static void scheduleReport() {
        if (reportEnabled) {
            TaskScheduler.post(1, new Runnable() {
                @Override
                public final void run() {
                    CrashSdkFacade.crashSdk.openSession();
                }
            });
        }
    }
}
