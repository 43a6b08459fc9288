/*
 * Tracks per-file and total byte counts for one transfer. Files to send are added one by one;
 * files to receive arrive as three parallel lists. onFileProgress moves each file's done count and
 * status forward. Every positive step goes to recorder and is added to the lifetime total in
 * SettingsStore, so recorder must be set before the first report. clear empties both maps and
 * every counter except mode.
 */
package com.renvania.control;

import android.content.Context;

import com.renvania.c.SettingsStore;

import java.util.HashMap;
import java.util.List;

/**
 * The files of the current transfer, each as {size, bytes done, status}, and the byte totals.
 * Bytes moved are also added to the total kept in SettingsStore.
 */
final class TransferProgress {
    private final Context context;
    TransferRecorder recorder;
    /**
     * Keyed by path, with each array holding {size, bytes done, status}. Adding the same path
     * again replaces the entry, but both sizes stay in the totals.
     */
    final HashMap<String, long[]> sendingFiles = new HashMap<String, long[]>();
    final HashMap<String, long[]> receivingFiles = new HashMap<String, long[]>();
    long totalSendBytes;
    long totalReceiveBytes;
    long sentBytes;
    long receivedBytes;
    long totalBytes;
    int mode;

    TransferProgress(Context context) {
        this.context = context.getApplicationContext();
    }

    void addSendFile(String path, int size, int status, int done) {
        sendingFiles.put(path, new long[]{size, done, status});
        totalSendBytes += size;
        sentBytes += done;
    }

    /**
     * The three lists are read at the same index, so sizes and states must be at least as long as
     * names. Received files start at 0 bytes done.
     */
    void addReceiving(List<String> names, List<Integer> sizes, List<Integer> states) {
        for (int i = 0; i < names.size(); i++) {
            receivingFiles.put(names.get(i), new long[]{sizes.get(i), 0, states.get(i)});
            totalReceiveBytes += sizes.get(i);
        }
    }

    boolean isSending(String path) {
        return sendingFiles.containsKey(path);
    }

    boolean isReceiving(String path) {
        return receivingFiles.containsKey(path);
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * bytes is what moved since the last report; a finished file (12) counts its remaining bytes.
     */
    void onFileProgress(String path, int status, int bytes) {
        // A path found in both maps is treated as receiving.
        boolean receiving = receivingFiles.containsKey(path);
        long[] file = receiving ? receivingFiles.get(path) : sendingFiles.get(path);
        if (file == null) {
            return;
        }
        if (status == 12) {
            // For example, a 1000-byte file at 700 done that reports 12 gets bytes 300, so it ends
            // at exactly 1000 whatever the last report carried.
            bytes = (int) (file[0] - file[1]);
        }
        file[1] += bytes;
        file[2] = status;
        // A report of 0 or fewer bytes still updates the file's entry, but it skips the totals,
        // the recorder and the stored total.
        if (bytes <= 0) {
            return;
        }
        if (receiving) {
            receivedBytes += bytes;
        } else {
            sentBytes += bytes;
        }
        // Mode 1 counts the bytes as received, 0 as sent.
        recorder.record(bytes, receiving ? 1 : 0);
        // Read, add and write on every report, so the stored lifetime total grows by the same
        // bytes as the counters here.
        SettingsStore.saveTotalTransmission(context, SettingsStore.getTotalTransmission(context) + bytes);
    }

    void clear() {
        sendingFiles.clear();
        receivingFiles.clear();
        totalSendBytes = 0;
        totalReceiveBytes = 0;
        sentBytes = 0;
        receivedBytes = 0;
        totalBytes = 0;
    }
}
