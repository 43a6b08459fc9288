/*
 * Holds a fixed array of 1 to 30 object slots and an atomic cursor that starts at -1, and exposes
 * the slots by index and through an iterator that walks slots 0 to bufferSize-1 in order. The dump
 * classes read the cursor with getCursor, map it to a slot with toIndex, then iterate every slot.
 */
package com.bribeza.base.buffer;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 环形缓冲区.
 */
public final class RingBuffer implements Iterable {
  private int indexMask;

  private volatile Object entries[];

  private AtomicLong cursor = new AtomicLong(INITIAL_CURSOR_VALUE);

  int bufferSize;

  private static final int INITIAL_CURSOR_VALUE = -1;

  public RingBuffer(int bufferSize) {
    // Sizes outside 1 to 30 are rejected before any field is set.
    if (bufferSize > 30 || bufferSize <= 0) {
      throw new IllegalArgumentException("bufferSize must < MAX_SIZE(30) and > 0");
    }
    this.bufferSize = bufferSize;
    indexMask = bufferSize - 1;
    entries = new Object[bufferSize];
  }

  public final long getCursor() {
    return cursor.get();
  }

  public final int toIndex(long seq) {
    // Plain modulo: with bufferSize 8, sequence 13 maps to slot 5, while a negative sequence such
    // as the initial cursor -1 yields -1.
    return (int) (seq % bufferSize);
  }

  public final synchronized Object get(int index) {
    if (index > bufferSize) {
      throw new ArrayIndexOutOfBoundsException();
    }
    return entries[index];
  }

  @Override public final Iterator iterator() {
    return new Iterator() {
      private int position = 0;

      @Override public final boolean hasNext() {
        // Iteration always stops after bufferSize calls to next, and slots never assigned come
        // back as null.
        return position >= 0 && position < bufferSize;
      }

      @Override public final Object next() {
        return get(position++);
      }

      @Override public final void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }
}
