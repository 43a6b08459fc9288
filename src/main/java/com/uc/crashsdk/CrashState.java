/*
 * Tracks crash-session state in static flags and mirrors it into marker files named crash, crashbg
 * and USD.crashLog in the crash directory under StoragePaths.baseDir. The first check reads which
 * markers the previous run left behind into the last-exit flags. It forwards them to native code
 * when nativeEnabled is set, then replaces them with a fresh marker matching the foreground state.
 * updateSession and setForeground keep the crash or crashbg marker in step with the session, so
 * whatever is left on disk is read as the previous run's exit state on the next start.
 */
package com.uc.crashsdk;

import com.uc.crashsdk.util.StoragePaths;

import java.io.File;

/**
 * 崩溃捕获状态。
 */
public final class CrashState {
    /**
     * 如果Java日志被启用
     */
    public static boolean javaLogEnabled = false;

    /**
     * 如果Native日志被启用
     */
    public static boolean nativeEnabled = false;

    public static boolean uploadEnabled = false;

    /**
     * 如果当前已调用过 {@link #clearServiceProcess} ，说明当前不是service进程。
     */
    private static boolean serviceProcess = true;

    public static boolean debugEnabled = false;

    /**
     * 上次退出有Crash日志发生标志
     */
    private static boolean lastCrashExists = false;

    /**
     * 上次退出有后台Crash日志发生标志
     */
    private static boolean lastBgCrashExists = false;

    /**
     * 上次退出有USD日志发生标志
     */
    private static boolean lastUsdExists = false;

    /**
     * 打开会话后置为true
     */
    private static boolean exitMarked = false;

    /**
     * 设置过lastCrashExists，lastBgCrashExists，lastUsdExists后置为true
     */
    private static boolean dirsPrepared = false;

    /**
     * 如果当前为前台。
     */
    private static boolean foreground = false;

    /**
     * 如果会话已关闭。
     */
    private static boolean sessionClosed = false;

    /**
     * Runs the startup check at most once; it stops early if the check has already run or a
     * session has been opened. Example: with foreground false, a leftover crash file sets
     * lastCrashExists to true, is then deleted, and crashbg is created in its place.
     */
    private static void prepareFiles() {
        // 已经检测完成，不用再检测了
        if (dirsPrepared || exitMarked) {
            return;
        }

        String crashDirName = StoragePaths.baseDir
                + "/" + CrashConfig.getCrashDirName() + "/";

        File crashDir = new File(crashDirName);
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }

        File crashLogFile = new File(crashDirName + "crash");
        File crashLogBgFile = new File(crashDirName + "crashbg");
        File usdLogFile = new File(crashDirName + "USD.crashLog");
        // 检测上次退出是否是Crash退出
        lastCrashExists = crashLogFile.exists();
        lastBgCrashExists = crashLogBgFile.exists();
        lastUsdExists = usdLogFile.exists();
        // Forwards the flags just read; they are held in memory, so deleting and recreating the
        // files below does not change what native code received.
        syncLastExitState();

        // 删除老文件标志等
        try {
            if (lastUsdExists) {
                usdLogFile.delete();
            }
            if (foreground) {
                crashLogBgFile.delete();
                crashLogFile.createNewFile();
            } else {
                crashLogFile.delete();
                crashLogBgFile.createNewFile();
            }
        } catch (Exception e) {
            if (CrashConfig.isDebug()) {
                // 删除或创建crash、crashbg标志文件失败
            }
        }

        // Set even when the file operations above failed, so the check never runs twice in one
        // process.
        dirsPrepared = true;
    }

    /**
     * Does nothing unless nativeEnabled is set; CrashApiImpl.initMainProcess also calls it after
     * getLastCrashState has filled the flags.
     */
    public static void syncLastExitState() {
        // 通知Native层需要统计的Crash状态
        if (nativeEnabled) {
            JNIBridge.nativeSetLastExitState(lastCrashExists,
                    lastBgCrashExists, lastUsdExists);
        }
    }

    /**
     * 获取上次应用崩溃的信息.
     */
    public static boolean getLastCrashState() {
        // The first call performs the file check; later calls return the cached flag, or the false
        // value stored when a session was opened.
        prepareFiles();
        return lastCrashExists;
    }

    /**
     * 更新会话状态。
     *
     * @param open
     *            true 表示打开会话，false 表示关闭会话。
     */
    public static void updateSession(boolean open) {
        // Once a close has been recorded, further opens and closes are ignored until setForeground
        // clears sessionClosed.
        if (sessionClosed) {
            return;
        }

        boolean willClearCrashState = false;
        boolean willSetCrashState = false;
        boolean willSetCrashBgState = false;
        // Opening creates the marker matching the foreground state and deletes the other one,
        // while closing deletes both because all three choices stay false. Example: an open with
        // foreground true creates crash and deletes crashbg.
        if (open) {
            if (foreground) {
                willSetCrashState = true;
            } else {
                willSetCrashBgState = true;
            }
        } else {
            willClearCrashState = false;
            willSetCrashState = false;
            willSetCrashBgState = false;
        }

        writeFlagFile("crash", willSetCrashState);
        writeFlagFile("crashbg", willSetCrashBgState);

        // An open also resets the three last-exit flags to false and sends them to native code. It
        // blocks later prepareFiles runs through exitMarked and deletes the three listed files.
        if (open) {
            exitMarked = true;
            lastCrashExists = willClearCrashState;
            lastBgCrashExists = willClearCrashState;
            lastUsdExists = willClearCrashState;
            syncLastExitState();

            writeFlagFile("USD.crashLog", false);
            writeFlagFile("crashstats.ini", false);
            writeFlagFile("CrashUploadUrl", false);
        } else {
            sessionClosed = true;
        }
    }

    /**
     * Creates or deletes one file in the crash directory, creating the directory first when
     * needed. Every exception is caught here, so callers cannot tell whether the change happened.
     */
    private static void writeFlagFile(String fileAppender, boolean create) {
        // 写入或删除标志文件
        try {
            String crashDirName = StoragePaths.baseDir
                    + "/" + CrashConfig.getCrashDirName() + "/";

            final String flagFileName = crashDirName + fileAppender;
            if (flagFileName.length() > 0) {
                if (create) {
                    File flagFile = new File(flagFileName);
                    File crashDir = new File(crashDirName);
                    if (!crashDir.exists()) {
                        crashDir.mkdirs();
                    }
                    // createNewFile leaves an existing file in place, so repeating a create still
                    // yields a single file.
                    flagFile.createNewFile();
                } else {
                    File flagFile = new File(flagFileName);
                    if (flagFile.exists()) {
                        flagFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            // 出了问题就不管了
            if (CrashConfig.isDebug()) {
                // 写入/删除标志文件时产生异常
            }
        }
    }

    /**
     * 设置为前台状态。会话关闭后不可用。
     */
    public static void setForeground(boolean foreground) {
        // Reopens a closed session by clearing sessionClosed, so the branch below always runs.
        if (sessionClosed) {
            sessionClosed = false;
            if (CrashConfig.isDebug()) {
                // 会话关闭后再次设置前台状态
            }
        }

        if (!sessionClosed) {
            // Must run before foreground is set: on a first call foreground is still false, so the
            // check creates crashbg, and the writes below then replace it with crash.
            prepareFiles();
            CrashState.foreground = true;
            if (nativeEnabled) {
                JNIBridge.nativeSetForeground(true);
            }
            // 设置crash文件，删除crashbg文件
            writeFlagFile("crash", true);
            writeFlagFile("crashbg", false);
        }
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * 清除service process标志位
     */
    public static void clearServiceProcess() {
        // Only ever set to false; CrashApiImpl.initMainProcess calls this before the session
        // methods are allowed.
        CrashState.serviceProcess = false;
    }

    /**
     * 如果该进程为service process
     */
    public static boolean isServiceProcess() {
        return serviceProcess;
    }

}
