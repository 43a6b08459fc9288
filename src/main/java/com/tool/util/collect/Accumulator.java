/*
 * Base collector that appends only non-null objects to an ArrayBuffer; copyTo appends this
 * collector's items to another collector's buffer.
 */
package com.tool.util.collect;

public abstract class Accumulator
{
  public final BaseBuffer items = new ArrayBuffer((byte)0);

  Accumulator()
  {
  }

  protected void add(Object obj)
  {
    if (obj != null)
      this.items.add(obj);
  }

  protected final void copyTo(Accumulator other)
  {
    BaseBuffer otherBuffer = other.items;
    for (Object obj : this.items)
      otherBuffer.add(obj);
  }
}
