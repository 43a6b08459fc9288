/*
 * Enum with two constants, NONE and M8, and no behaviour.
 */
package com.bribeza.base.codec;

public enum Level {
  /**
   * 空.
   */
  NONE,

  M8,
}
