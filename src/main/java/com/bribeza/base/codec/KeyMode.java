/*
 * Package-private enum whose only constant is NONE.
 */
package com.bribeza.base.codec;

enum KeyMode {
  NONE,
}
