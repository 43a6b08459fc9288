package com.bribeza.base.codec;

/**
 * 密钥版本.
 */
public enum Version {
  /**
   * 空值.
   */
  NONE,

  /**
   * 一个版本.
   */
  M8,

  /**
   * 二个版本.
   */
  M9,

  /**
   * 三个版本.
   */
  M10,
}
