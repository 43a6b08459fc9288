/*
 * Growable object array. When the array is full, add grows it by 12 slots if it holds fewer than 6
 * elements and by half its length otherwise.
 */
package com.tool.util.collect;

import java.util.Iterator;

final class ArrayBuffer extends BaseBuffer
{
  private ArrayBuffer()
  {
  }

  ArrayBuffer(byte ignored)
  {
    this();
  }

  @Override
  public final void add(Object obj)
  {
    Object[] newArray = this.elements;
    int length = this.size;
    if (length == newArray.length) {
      // Example: the initial capacity of 8 grows to 12, then to 18, then to 27.
      Object[] tmpArray = new Object[length + (length < 6 ? 12 : length >> 1)];
      System.arraycopy(newArray, 0, tmpArray, 0, length);
      this.elements = tmpArray;
      newArray = tmpArray;
    }
    newArray[length] = obj;
    this.size += 1;
  }

  @Override
  public final Iterator iterator()
  {
    // Each call to iterator increments the modification counter.
    this.modCount += 1;
    return new ElementIterator(this, (byte)0);
  }
}
