/*
 * Callbacks for the files of one transfer: each file's status, its speed and byte progress, and
 * the file list.
 */
package com.renvania.service;

import java.util.List;

/**
 * Told by TransferController about each file of a transfer.
 */
public interface ServiceListener {
    void onStatusChanged(String fileName, int status);

    void onProgress(String fileName, int speed, int doneBytes, int fileLength);

    void onListUpdated(List fileNames);
}
