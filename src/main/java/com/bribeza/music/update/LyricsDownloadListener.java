/*
 * Watches lyrics archive downloads, setting the task state from segment events and calling
 * onTaskChanged after each change. A finished part moves the task to state 2 once the downloaded
 * bytes reach the file size, and a part in DownloadState.下载中 moves it to state 0. On state 2 the
 * saved file, if it exists, is passed to LyricsUpdater.unzip. A failed segment restarts the task
 * as one part.
 */
package com.bribeza.music.update;

import com.bribeza.base.http.HttpResult;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.download.DownloadObserver;
import com.bribeza.download.DownloadPart;
import com.bribeza.download.DownloadState;
import com.bribeza.download.DownloadTask;

public final class LyricsDownloadListener implements DownloadObserver {
    @Override
    public final void onTaskUpdated(DownloadTask task) {
    }

    @Override
    public final void onTaskChanged(DownloadTask task) {
        byte state = task.getState();
        switch (state) {
            case 2:
                String downloadPath = task.getSaveDir() + task.getFileName();
                // A missing file leaves the stored lyrics version, the download time and the cache
                // untouched, because unzip is not called.
                if (FileUtils.fileExists(downloadPath)) {
                    LyricsUpdater.unzip(downloadPath);
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTaskFinished(DownloadTask task) {
    }

    @Override
    public final void onSegmentProgress(DownloadTask task, DownloadPart downloadPart, int progress) {
        synchronized (task) {
            try {
                if (downloadPart.getDownloadState() == DownloadState.Finished) {
                    // The state 2 test keeps later finished parts from extracting again, and the
                    // task lock keeps two parts from passing it at once.
                    if (task.getFileSize() <= task.getDownloadedBytes() && task.getState() != 2) {
                        task.setState((byte) 2);
                        task.setErrorHandleType((byte) 0);
                        onTaskChanged(task);
                    }
                } else if (downloadPart.getDownloadState() == DownloadState.下载中) {
                    task.setState((byte) 0);
                    onTaskChanged(task);
                }
            } catch (Exception e) {
                ExceptionUtils.logError(e);
            }
        }
    }

    @Override
    public final void onSegmentError(DownloadTask task, HttpResult responseSummary, boolean isRandomRetry) {
        // Replaces all parts with one that is given fileSize - 1 and the failed result, then
        // starts it.
        task.setSegmentCount(1);
        DownloadPart[] downloadParts = new DownloadPart[task.getSegmentCount()];
        downloadParts[0] = new DownloadPart(this, task, (task.getFileSize() - 1L), responseSummary);
        task.setSegments(downloadParts);
        downloadParts[0].start();
    }
}
