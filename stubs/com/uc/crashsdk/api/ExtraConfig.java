// Stand-in (stubs/) for the crash SDK's extra configuration, outside code that can't be had.
package com.uc.crashsdk.api;

/**
 * Stand-in for the crash SDK's extra configuration (the SDK can't be had): version data the app
 * fills, and the names of the crash flag files.
 */
public final class ExtraConfig {
    public String versionName;
    public String productPhase;
    public String buildSeq;
    public String crashLogName = "crash";
    public String crashBgLogName = "crashbg";
    public String usdLogName = "USD.crashLog";

    public ExtraConfig() {
    }

    public ExtraConfig(ExtraConfig from) {
        versionName = from.versionName;
        productPhase = from.productPhase;
        buildSeq = from.buildSeq;
        crashLogName = from.crashLogName;
        crashBgLogName = from.crashBgLogName;
        usdLogName = from.usdLogName;
    }
}
