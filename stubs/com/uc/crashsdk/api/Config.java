// Stand-in (stubs/) for the crash SDK's configuration, outside code that can't be had.
package com.uc.crashsdk.api;

/**
 * Stand-in for the crash SDK's configuration (the SDK can't be had): the fields the app fills;
 * the copy keeps them and puts defaults in place of missing folder names.
 */
public final class Config {
    public String appName = "";
    public String appVersion;
    public String buildSeq;
    public String userSerial;
    public String productName;
    public String crashDirName = "crash";
    public String dumpDirName = "dump";
    public int uploadIntervalSeconds;
    public int maxLogFiles = 30;
    public int sampleRate = 100;
    public int javaLogLimit;
    public int nativeLogLimit;
    public int unexpLogLimit;
    public boolean uploadEnabled;
    public String logSuffix;
    public boolean debug;
    public boolean externalStorageEnabled;
    public boolean ucebuCheckEnabled;
    public boolean nativeLogEnabled;

    public Config() {
    }

    public Config(Config from) {
        appName = from.appName;
        appVersion = from.appVersion;
        buildSeq = from.buildSeq;
        userSerial = from.userSerial;
        productName = from.productName;
        crashDirName = from.crashDirName == null ? crashDirName : from.crashDirName;
        dumpDirName = from.dumpDirName == null ? dumpDirName : from.dumpDirName;
        uploadIntervalSeconds = from.uploadIntervalSeconds;
        maxLogFiles = from.maxLogFiles;
        sampleRate = from.sampleRate;
        javaLogLimit = from.javaLogLimit;
        nativeLogLimit = from.nativeLogLimit;
        unexpLogLimit = from.unexpLogLimit;
        uploadEnabled = from.uploadEnabled;
        logSuffix = from.logSuffix;
        debug = from.debug;
        externalStorageEnabled = from.externalStorageEnabled;
        ucebuCheckEnabled = from.ucebuCheckEnabled;
        nativeLogEnabled = from.nativeLogEnabled;
    }
}
