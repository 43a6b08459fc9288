/*
 * Decodes packed little-endian 32-bit values from a byte buffer. The float reader decodes the same
 * words as ints and then reinterprets their bits, so both readers share one byte order and one
 * rule for the length: byteCount / 4 values, starting at offset.
 */
package com.tool.ui.vector;

/**
 * Reads little-endian 4-byte values out of a byte array. byteCount is a multiple of 4; any
 * remainder is ignored.
 */
final class NumberArrayReader {

    /**
     * Bytes {1, 0, 0, 0, 0, 1, 0, 0} give {1, 256}.
     */
    static int[] readIntArray(byte[] data, int offset, int byteCount) {
        int[] values = new int[byteCount / 4];
        for (int i = 0; i < values.length; i++) {
            int p = offset + i * 4;
            // Each byte is masked with 0xff so a negative byte does not sign-extend over the
            // higher bytes; the last byte fills the top eight bits, so bytes {-1, -1, -1, -1} give
            // -1.
            values[i] = (data[p] & 0xff) | (data[p + 1] & 0xff) << 8
                    | (data[p + 2] & 0xff) << 16 | (data[p + 3] & 0xff) << 24;
        }
        return values;
    }

    /**
     * IEEE 754 floats: bytes {0, 0, 0x80, 0x3f} give 1.0f.
     */
    static float[] readFloatArray(byte[] data, int offset, int byteCount) {
        int[] bits = readIntArray(data, offset, byteCount);
        float[] values = new float[bits.length];
        for (int i = 0; i < bits.length; i++) {
            values[i] = Float.intBitsToFloat(bits[i]);
        }
        return values;
    }
}
