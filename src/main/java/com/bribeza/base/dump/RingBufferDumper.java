/*
 * Renders a RingBuffer as text: a line with the slot index of the cursor, -1 before any put, then
 * every slot appended in order with no separator, null slots as the text null.
 */
package com.bribeza.base.dump;

import com.bribeza.base.buffer.RingBuffer;

public final class RingBufferDumper {
  private RingBuffer buffer;

  public RingBufferDumper(RingBuffer buffer) {
    this.buffer = buffer;
  }

  public final String dump() {
    StringBuffer sb = new StringBuffer();
    sb.append("last put index:");
    sb.append(buffer.toIndex(buffer.getCursor()));
    sb.append("\n");
    for (String o : (Iterable<String>) buffer) sb.append(o);

    return sb.toString();
  }
}
