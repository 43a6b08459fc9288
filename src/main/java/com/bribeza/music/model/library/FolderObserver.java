/*
 * Watches one folder through Android's FileObserver and turns events on audio files into library
 * work. A written or moved-in file goes to TaskLauncher.startTaskTypeTwo, and a deleted file
 * becomes a task 3 request to YoloIntentService. FolderMonitor creates each instance in
 * addWatcher, compares getPath to avoid duplicates, and calls startWatching.
 */
package com.bribeza.music.model.library;

import android.content.Intent;
import android.os.FileObserver;
import android.text.TextUtils;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.FileUtils;
import com.bribeza.music.service.local.MediaScanner;
import com.bribeza.music.service.local.TaskLauncher;
import com.bribeza.music.service.local.YoloIntentService;

import java.io.File;

final class FolderObserver extends FileObserver {

    final FolderMonitor monitor;
    String path;

    public FolderObserver(FolderMonitor folderMonitor, String str) {
        this(folderMonitor, str, (byte) 0);
    }

    private FolderObserver(FolderMonitor folderMonitor, String str, byte ignored) {
        // 648 is 8 + 128 + 512, the FileObserver CLOSE_WRITE, MOVED_TO and DELETE bits, which are
        // the events onEvent handles.
        super(str, 648);
        this.monitor = folderMonitor;
        this.path = str;
    }

    final String getPath() {
        return this.path;
    }

    @Override
    public final void onEvent(int event, String fileName) {
        // fileName is relative to the watched folder. Only names whose extension
        // MediaScanner.isAudioExtension accepts go further; all others are dropped.
        if (fileName != null && !TextUtils.isEmpty(fileName) && MediaScanner.isAudioExtension(FileUtils.getFileExtension(fileName))) {
            String filePath;
            // Joins the folder path and file name without doubling a separator: "/music" with
            // "a.mp3" gives "/music/a.mp3", and "/music/" gives the same.
            if (this.path.lastIndexOf(File.separator) == this.path.length() - 1) {
                filePath = this.path + fileName;
            } else {
                filePath = this.path + File.separator + fileName;
            }
            switch (event) {
                case 8:
                case 128:
                    TaskLauncher.startTaskTypeTwo(filePath);
                    return;
                case 512:
                    Intent intent = new Intent(AppContext.context, YoloIntentService.class);
                    intent.putExtra("task_type", 3);
                    intent.putExtra("task_name", filePath);
                    intent.putExtra("target_path", filePath);
                    AppContext.context.startService(intent);
                    return;
                default:
                    return;
            }
        }
    }
}
