/*
 * Keeps two running byte sums, indexed by mode, and sends each change to its registered listeners.
 * A listener is registered only once.
 */
package com.renvania.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the bytes moved, mode 0 sent and mode 1 received, and tells its listeners.
 */
final class TransferRecorder {
    private final List<TransferProgressListener> listeners = new ArrayList<TransferProgressListener>();
    private final long[] bytes = new long[2];

    void addListener(TransferProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * mode must be 0 or 1. Listeners get this mode's sum and the sum of both. For example, 500
     * sent and then 200 received gives onProgress(200, 700).
     */
    void record(int count, int mode) {
        bytes[mode] += count;
        for (TransferProgressListener listener : listeners) {
            listener.onProgress((int) bytes[mode], (int) (bytes[0] + bytes[1]));
        }
    }

    /**
     * Listeners stay registered; only the sums go back to 0.
     */
    void reset() {
        bytes[0] = 0;
        bytes[1] = 0;
    }
}
