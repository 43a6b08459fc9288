/*
 * Plain mutable holder of one callback entry: its key, its data type and three flags, with no
 * behavior of its own.
 */
package com.uc.crashsdk;

import com.uc.crashsdk.api.DataType;

/**
 * <p>
 * 应用程序回调记录的结构体。
 * </p>
 */
final class CallbackRecord {

  /**
   * 此条回调信息的键名。
   */
  public String message;

  /**
   * 此条回调信息的类型。
   */
  public DataType mode;

  public boolean dumpEnabled;

  public boolean urgent;

  public boolean silent;

}
