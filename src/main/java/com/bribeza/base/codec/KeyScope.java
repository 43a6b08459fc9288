/*
 * Picks which XorPacker key array a scope uses; getKeys returns null for NONE, which makes
 * encodeXor and decodeXor return null.
 */
package com.bribeza.base.codec;

/**
 * 密钥范围, 决定使用哪组密钥.
 */
public enum KeyScope {
  /**
   * 空值.
   */
  NONE,

  /**
   * 公用key.
   */
  COMMON,

  INTER,

  /**
   * 单机本地key.
   */
  LOCAL;

  public final int[] getKeys() {
    switch (this) {
      case COMMON:
        return XorPacker.KEY_COMMON;
      case INTER:
        return XorPacker.KEY_INTER;
      case LOCAL:
        return XorPacker.KEY_LOCAL;
      default:
        break;
    }

    return null;
  }
}
