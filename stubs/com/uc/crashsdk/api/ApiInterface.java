// Stand-in (stubs/) for the crash SDK's API, outside code that can't be had.
package com.uc.crashsdk.api;

/**
 * Stand-in for the crash SDK's API (the SDK can't be had); the project's CrashApiImpl
 * implements it.
 */
public interface ApiInterface {
    void enableJavaLog();

    void initMainProcess();

    void closeSession();

    void openSession();

    void onResume();

    void disableUncaughtHandler();

    boolean addDumpFile(String filePath, DataType mode);
}
