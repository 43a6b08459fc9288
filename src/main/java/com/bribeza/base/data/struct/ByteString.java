/*
 * Wraps a byte array so a Struct field can hold raw bytes apart from text; fromBytes and toBytes
 * copy the array, so no caller shares the bytes held here.
 */
package com.bribeza.base.data.struct;

import java.nio.charset.StandardCharsets;

/**
 * Immutable bytes held in a Struct field. Text goes in and out as UTF-8.
 */
public final class ByteString {
    private final byte[] bytes;

    /**
     * Keeps the array as given; fromString passes one that String.getBytes has just made.
     */
    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString fromString(String s) {
        return new ByteString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static ByteString fromBytes(byte[] b) {
        return new ByteString(b.clone());
    }

    public final byte[] toBytes() {
        return bytes.clone();
    }

    @Override
    public final String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
