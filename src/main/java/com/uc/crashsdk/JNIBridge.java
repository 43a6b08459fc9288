/*
 * Declares the static native methods through which the Java side passes crash settings, file
 * names, session flags and dump files to the native library. It also has one protected Java helper
 * for callback lookups.
 */
package com.uc.crashsdk;

import android.util.Log;

/**
 * JNI 方法在此申明。
 */
public class JNIBridge {

    public static native void nativeInitNative();

    public static native void nativeRegisterCurrentThread();

    public static native void nativeInstallBreakpad();

    public static native void nativeCrash(boolean withSafeCrash);

    public static native void nativeCheckUnexpectedStop();

    public static native void nativeStatLastExitType();

    public static native void nativeReportCrashStats();

    public static native void nativeResetCrashStats();

    /**
     * CrashApiImpl.initMainProcess calls this after sending the last-exit flags and before
     * nativeStatLastExitType.
     */
    public static native void nativeSetMainProcess();

    public static native void nativeSetUnexpCustoms(int sampleRate,
            boolean postSiToUpload);

    public static native void nativeSetCrashLogFileNames(String javaLogFileName,
            String nativeLogFileName, String unexpectedStopFileName);

    public static native void nativeSetPackageName(String packageName);

    /**
     * Receives the three last-exit flags from CrashState.syncLastExitState in this order: crash
     * marker, background crash marker, USD marker.
     */
    public static native void nativeSetLastExitState(boolean java,
            boolean nativ, boolean unexp);

    public static native void nativeAddHeaderInfo(String key, String value);

    public static native void nativeSetBuildSeq(String buildSeq);

    public static native void nativeSetUserSerial(String userSerial);

    public static native void nativeUpdateCrashLogNames();

    public static native void nativeSetLauncherClassName(String javaName);

    public static native void nativeSetFolderNames(String crashDirName,
            String dumpDirName, String crashTombDirName);

    public static native void nativeAddDumpFile(String path, String tag,
            boolean uploadNow, boolean deleteAfterUpload,
            boolean isJniReference, boolean overWriteFile, boolean reportStats);

    public static native void nativeSetCrashLogFilesUploaded();

    public static native void nativeAddCallbackInfo(String key,
            boolean isJniReference, boolean overWriteKey);

    public static native void nativeSetProductPhase(String phase);

    public static native void nativeSetCrashCustoms(boolean javaLogEnabled,
            boolean nativeLogEnabled, boolean totalEnabled, int maxLogFiles,
            int sampleRate, int minCrashTime, int maxCrashTime,
            boolean uploadEnabled);

    /**
     * No exception from the app's handler escapes: any Throwable becomes text starting with
     * [DEBUG] followed by its stack trace. With no handler the result is an empty string, so it is
     * null only if the handler itself returns null.
     */
    protected static String safeGetCallbackInfo(String key) {
        String callbackInfo = null;
        try {
            callbackInfo = CallbackDispatcher.getCallbackInfo(key);
        } catch (Throwable e) {
            callbackInfo = "[DEBUG] onGetCallbackInfo occurred new exception:\n"
                    + Log.getStackTraceString(e);
        }
        return callbackInfo;
    }

    /**
     * Called from CrashState.setForeground when nativeEnabled is set.
     */
    public static native void nativeSetForeground(boolean isForeground);

}
