/*
 * Stores the configuration that the Provider fills in during init and exposes it through static
 * getters. Before init, or when the provider is null, the getters read default-constructed Config
 * and ExtraConfig objects. init also creates the crash and dump directories under
 * StoragePaths.baseDir, and a dump directory on external storage when that is enabled, so baseDir
 * must be set before init runs.
 */
package com.uc.crashsdk;

import android.os.Environment;

import com.uc.crashsdk.api.Config;
import com.uc.crashsdk.api.ExtraConfig;
import com.uc.crashsdk.api.Provider;
import com.uc.crashsdk.util.StoragePaths;

import java.io.File;

/**
 * CrashSDK 配置类。封装应用传入的配置信息，向内部提供配置属性访问方法。
 */
public final class CrashConfig {

  private static Provider provider = null;
  private static Config config = new Config();
  private static ExtraConfig extraConfig = new ExtraConfig();

  /**
   * Separate from config.maxLogFiles, which is the value getMaxLogFiles returns.
   */
  public static int maxLogFiles = 30;
  public static boolean debugMode = false;

  public static void init(Provider configProvider) {
    provider = configProvider;
    if (provider != null) {

      // config
      Config originConfig = new Config();
      // The provider fills a scratch object, and the getters read the Config built from it on the
      // next line rather than the scratch object itself.
      provider.fillConfig(originConfig);
      // 数据正确性检查
      config = new Config(originConfig);
      // Replacing null with an empty string means getBuildSeq does not return null after an init
      // with a provider.
      if (config.buildSeq == null) {
        config.buildSeq = "";
      }

      // extraConfig
      ExtraConfig originExtraConfig = new ExtraConfig();
      provider.fillExtraConfig(originExtraConfig);
      extraConfig = new ExtraConfig(originExtraConfig);


      String baseDir = StoragePaths.baseDir;
      // Crash目录的创建
      final File crashFolder = new File(baseDir + File.separatorChar
          + config.crashDirName);
      if (!crashFolder.exists()) {
        crashFolder.mkdirs();
      }
      // dump文件目录的创建
      final File dumpFolder = new File(baseDir + File.separatorChar
          + config.dumpDirName);
      if (!dumpFolder.exists()) {
        dumpFolder.mkdirs();
      }
      // The external folder is the external storage root plus the same dump directory name, and it
      // is created only when externalStorageEnabled is set.
      if (config.externalStorageEnabled) {
        // 外存中dump文件目录的创建
        final File externalDumpFolder = new File(Environment.getExternalStorageDirectory()
            .getPath()
            + File.separatorChar
            + config.dumpDirName);
        if (!externalDumpFolder.exists()) {
          externalDumpFolder.mkdirs();
        }
      }
    }
  }

  public static String getAppName() {
    return config.appName;
  }

  public static String getAppVersion() {
    return config.appVersion;
  }

  public static String getCrashDirName() {
    return config.crashDirName;
  }

  public static String getDumpDirName() {
    return config.dumpDirName;
  }

  public static int getMaxLogFiles() {
    return config.maxLogFiles;
  }

  public static int getSampleRate() {
    return config.sampleRate;
  }

  public static boolean isUploadEnabled() {
    return config.uploadEnabled;
  }

  public static String getBuildSeq() {
    return config.buildSeq;
  }

  /**
   * Reads the configured debug flag, not the debugMode field above.
   */
  public static boolean isDebug() {
    return config.debug;
  }

  public static boolean isExternalStorageEnabled() {
    return config.externalStorageEnabled;
  }

  public static boolean isUcebuCheckEnabled() {
    return config.ucebuCheckEnabled;
  }

  public static String getCrashLogName() {
    return extraConfig.crashLogName;
  }

  public static String getCrashBgLogName() {
    return extraConfig.crashBgLogName;
  }

  public static String getUsdLogName() { return extraConfig.usdLogName; }

}
