/*
 * Shared state for the buffers: an element array with an initial capacity of 8, a live count and a
 * modification counter.
 */
package com.tool.util.collect;

public abstract class BaseBuffer
        implements Iterable
{
    int size;
    Object[] elements;
    int modCount;

    protected BaseBuffer()
    {
        this.elements = new Object[8];
    }

    protected abstract void add(Object obj);
}
