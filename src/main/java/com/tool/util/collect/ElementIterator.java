/*
 * Iterates a BaseBuffer's element array up to its live size, reading the buffer's fields directly
 * on every call instead of taking a copy.
 */
package com.tool.util.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an ArrayBuffer's elements in the order they were added.
 */
final class ElementIterator implements Iterator {
    private final BaseBuffer buffer;
    private int index;

    private ElementIterator(BaseBuffer buffer) {
        this.buffer = buffer;
    }

    ElementIterator(BaseBuffer buffer, byte ignored) {
        this(buffer);
    }

    @Override
    public final boolean hasNext() {
        // The bound is the buffer's size, not the array length, so spare capacity at the end of
        // elements is never returned.
        return index < buffer.size;
    }

    @Override
    public final Object next() {
        if (index >= buffer.size) {
            throw new NoSuchElementException();
        }
        return buffer.elements[index++];
    }
}
