/*
 * Holds ints in a public array with a public count; only the first size entries are meaningful.
 */
package com.tool.util;

public final class IntList {
    public int[] values;
    public int size;

    public IntList() {
        this.values = new int[12];
    }

    @Override
    public final String toString() {
        String s = "<" + this.size + ">: ";
        // Prints at most 1000 values, for example "<2>: 4, 7, ".
        int N = Math.min(this.size, 1000);
        for (int i = 0; i < N; i++) {
            s = s + this.values[i] + ", ";
        }
        return s;
    }
}
