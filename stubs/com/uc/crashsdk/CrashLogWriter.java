// Stand-in (stubs/) for the crash SDK's log writer, outside code that can't be had.
package com.uc.crashsdk;

import com.uc.crashsdk.api.DataType;
import com.uc.crashsdk.util.Logger;
import com.uc.crashsdk.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Stand-in for the crash SDK's log writer (the SDK can't be had): one text file per Java crash
 * in the crash folder, holding the stack and, under each key the app added, the text the app
 * gives for it. Only the newest CrashConfig.getMaxLogFiles() logs are kept.
 */
public final class CrashLogWriter {
    public static String packageName;
    private static final ArrayList<CallbackRecord> records = new ArrayList<CallbackRecord>();

    /** The path is a callback key whose text goes into every log of that kind. */
    public static boolean addDumpFile(String filePath, DataType mode) {
        CallbackRecord record = new CallbackRecord();
        record.message = filePath;
        record.mode = mode;
        synchronized (records) {
            records.add(record);
        }
        return true;
    }

    static File crashDir() {
        return new File(StoragePaths.baseDir, CrashConfig.getCrashDirName());
    }

    static File writeJavaLog(Thread thread, Throwable e) {
        File dir = crashDir();
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        File log = new File(dir, CrashConfig.getAppName() + "_" + time + (CrashState.isForeground() ? "_fg" : "_bg") + "_java.log");
        try {
            PrintWriter out = new PrintWriter(new FileOutputStream(log));
            out.println("Package: " + packageName);
            out.println("App: " + CrashConfig.getAppName() + " " + CrashConfig.getBuildSeq());
            out.println("Time: " + time);
            out.println("Thread: " + thread.getName() + " id " + thread.getId());
            e.printStackTrace(out);
            synchronized (records) {
                for (CallbackRecord record : records) {
                    if (record.mode == DataType.Java) {
                        out.println("--- " + record.message);
                        out.println(JNIBridge.safeGetCallbackInfo(record.message));
                    }
                }
            }
            out.close();
        } catch (Exception err) {
            Logger.log("crash log not written: " + err);
        }
        prune(dir);
        return log;
    }

    static File[] logs(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith("_java.log"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static void prune(File dir) {
        File[] files = logs(dir);
        for (int i = 0; i < files.length - CrashConfig.getMaxLogFiles(); i++) {
            files[i].delete();
        }
    }
}
