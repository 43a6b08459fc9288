/*
 * Entry point that wires the SDK together. getInstance builds a single instance whose constructor
 * records the context and data directory, loads the configuration, registers the callback and the
 * package name, and optionally scans for pending files. Later ApiInterface calls drive CrashState.
 * initMainProcess clears the service-process flag and reads the last exit flags, and closeSession
 * and onResume throw in any process where that has not happened. Failures during construction are
 * passed to UncaughtHandler instead of propagating.
 */
package com.uc.crashsdk;

import android.content.Context;

import com.uc.crashsdk.api.ApiInterface;
import com.uc.crashsdk.api.CallbackHandler;
import com.uc.crashsdk.api.DataType;
import com.uc.crashsdk.api.Provider;
import com.uc.crashsdk.util.Logger;
import com.uc.crashsdk.util.StoragePaths;

/**
 * Crash capture api implementation.
 */
public final class CrashApiImpl implements ApiInterface {

  private static CrashApiImpl instance = null;

  private boolean initialized = false;
  private boolean uploadChecked = false;
  private long timeoutMillis = 60000L;

  /**
   * <p>
   * 获取单例对象。
   * </p>
   *
   * @param context  应用上下文。
   * @param config   应用配置提供者。
   * @param callback 回调句柄。
   * @param crashTombDir 崩溃日志上传地址
   */
  public static ApiInterface getInstance(Context context, Provider config,
      CallbackHandler callback, String crashTombDir) {
    // Later calls return the first instance and ignore their arguments, so the first caller fixes
    // the context, configuration and callback.
    if (instance == null) {
      instance = new CrashApiImpl(context, config, callback, crashTombDir);
    }

    return instance;
  }

  private CrashApiImpl(Context context, Provider config,
      CallbackHandler callback, String crashTombDir) {
    if (initialized) {
      if (CrashConfig.isDebug()) {
        Logger.log("Has called ICrashApi.initialize before!");
      }
      // Do nothing.
      return;
    }

    try {
      // 设置崩溃日志上传地址
      CrashLogFilesUploader.setUploadUrl(crashTombDir);

      if (AppContextHolder.appContext != null) {
        CrashConfig.isDebug();
      }
      AppContextHolder.appContext = context;
      StoragePaths.baseDir = context.getApplicationInfo().dataDir;

      // Must follow the baseDir assignment above, because init creates the crash and dump
      // directories under StoragePaths.baseDir.
      CrashConfig.init(config);
      CallbackDispatcher.setCallback(callback);

      CrashLogWriter.packageName = context.getPackageName();

      initialized = true;

      // The file scan runs at most once per instance, guarded by uploadChecked, and only when the
      // configuration enables it.
      if (CrashConfig.isUcebuCheckEnabled() && !uploadChecked) {
        CrashLogFilesUploader.checkUcebuFiles(context);
        uploadChecked = true;
      }
    } catch (Throwable e) {
      // Any failure during setup, such as a null context, goes to a new UncaughtHandler with true
      // as its second argument instead of being thrown to the caller.
      UncaughtHandler handler = new UncaughtHandler();
      Thread.currentThread();
      handler.handle(e, true);
    }
  }

  @Override
  public void enableJavaLog() {
    if (CrashState.javaLogEnabled) {
      if (CrashConfig.isDebug()) {
        Logger.log("Has called ICrashApi.enableJavaLog before!");
      }
      // Do nothing.
      return;
    }
    // Guarded by javaLogEnabled, so the default handler is replaced at most once per process.
    Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
    UncaughtHandler.install();

    CrashState.javaLogEnabled = true;
  }

  @Override
  public void initMainProcess() {
    // Clearing the service flag first lets closeSession and onResume run in this process;
    // getLastCrashState then reads and rewrites the marker files.
    CrashState.clearServiceProcess();
    CrashState.getLastCrashState();
    // Native code receives the previous exit flags before it is told this is the main process and
    // before it records the last exit type.
    if (CrashState.nativeEnabled) {
      // 通知Native层需要统计的Crash状态
      CrashState.syncLastExitState();

      JNIBridge.nativeSetMainProcess();
      JNIBridge.nativeStatLastExitType();
    }
  }

  @Override
  public void closeSession() {
    checkNotServiceProcess();
    // 更新Crash会话状态文件
    CrashState.updateSession(false/* 关闭 */);
  }

  @Override
  public void openSession() {
    // 更新Crash会话状态文件
    CrashState.updateSession(true/* 打开 */);
  }

  @Override
  public void onResume() {
    checkNotServiceProcess();
    CrashState.setForeground(true);
  }


  @Override
  public void disableUncaughtHandler() {
    UncaughtHandler.setEnabled(false);
  }


  /**
   * Every process starts flagged as a service process, so this throws until initMainProcess has
   * run.
   */
  private static void checkNotServiceProcess() {
    // service进程不允许调用，需先调用initMainProcess()
    if (CrashState.isServiceProcess()) {
      throw new RuntimeException("Service process should not call this!");
    }
  }

  @Override
  public boolean addDumpFile(String filePath, DataType mode) {
    // DataType.None is rejected here and never reaches CrashLogWriter.
    if (mode == DataType.None) {
      return false;
    }

    return CrashLogWriter.addDumpFile(filePath, mode);
  }
}
