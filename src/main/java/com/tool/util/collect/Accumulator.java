package com.tool.util.collect;

public abstract class Accumulator
{
  public final BaseBuffer buffer = new ArrayBuffer((byte)0);

  Accumulator()
  {
  }

  /**
   * Null objects are dropped here rather than stored.
   */
  protected void add(Object obj)
  {
    if (obj != null)
      this.buffer.add(obj);
  }

  protected final void addAll(Accumulator other)
  {
    BaseBuffer otherBuffer = other.buffer;
    for (Object obj : this.buffer)
      otherBuffer.add(obj);
  }
}
