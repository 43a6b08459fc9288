/*
 * Supplies the crash SDK's settings: names, a crash directory, log limits per data type, upload
 * and file-count settings, and extra version metadata. CrashSdkFacade.init passes an instance to
 * the SDK, which fills its configuration through fillConfig and fillExtraConfig.
 */
package com.bribeza.base.crash;

import com.uc.crashsdk.api.Config;
import com.uc.crashsdk.api.ExtraConfig;

final class CrashConfigProvider implements com.uc.crashsdk.api.Provider {
    private CrashConfigProvider() {
    }

    /**
     * Package-visible route to the private constructor; the byte argument is ignored.
     */
    CrashConfigProvider(byte unused) {
        this();
    }

    @Override
    public final void fillConfig(Config properties) {
        properties.appName = "Yolo";
        properties.productName = "Yolo";
        properties.crashDirName = "crash";
        properties.javaLogLimit = limitFor(com.uc.crashsdk.api.DataType.Java);
        properties.nativeLogLimit = limitFor(com.uc.crashsdk.api.DataType.Native);
        properties.unexpLogLimit = limitFor(com.uc.crashsdk.api.DataType.Unexp);
        // Left null here; fillExtraConfig supplies the version and build values.
        properties.appVersion = null;
        properties.buildSeq = null;
        properties.userSerial = null;
        properties.uploadEnabled = true;
        properties.logSuffix = ".jm";
        properties.debug = false;
        properties.ucebuCheckEnabled = true;
        properties.externalStorageEnabled = false;
        properties.nativeLogEnabled = false;
        // 3600 seconds is one hour.
        properties.uploadIntervalSeconds = 3600;
        properties.maxLogFiles = 10;
    }

    @Override
    public final void fillExtraConfig(ExtraConfig extraConfig) {
        extraConfig.versionName = "2.0.0.0";
        extraConfig.productPhase = "beta";
        extraConfig.buildSeq = "201511091830";
    }

    /**
     * Java and Unexp get 500, Native gets 1500, and any other type gets 0.
     */
    private static int limitFor(com.uc.crashsdk.api.DataType dataType) {
        if (dataType == com.uc.crashsdk.api.DataType.Java) {
            return 500;
        }
        if (dataType == com.uc.crashsdk.api.DataType.Native) {
            return 1500;
        }
        return dataType == com.uc.crashsdk.api.DataType.Unexp ? 500 : 0;
    }
}
