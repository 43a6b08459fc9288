/*
 * Callback receiving sent byte count and total bytes for a transfer.
 */
package com.renvania.control;

public interface TransferProgressListener {
    void onProgress(int sentBytes, int totalBytes);
}
