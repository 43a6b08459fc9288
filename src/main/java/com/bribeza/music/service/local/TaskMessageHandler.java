/*
 * Turns each intent delivered on the service's looper into one local task and queues it for the
 * service's worker thread. The handler reads every extra up front, picks a task class by the
 * integer "task_type", and copies in only the extras that class uses. It then appends the task to
 * the service's pendingTasks. A worker thread is created and started only when the service's
 * workerThread field is null, so queueing happens on the looper thread and running happens on that
 * worker.
 */
package com.bribeza.music.service.local;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TaskMessageHandler extends Handler {

    /**
     * Shared service whose pendingTasks list and workerThread field this handler writes to.
     */
    final YoloIntentService service;

    /**
     * The looper decides which thread handleMessage runs on; the service is kept to reach its
     * queue.
     */
    public TaskMessageHandler(YoloIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        LocalTask task = null;
        // msg.obj is expected to hold the Intent; a null obj leaves task null, so nothing is
        // queued or started.
        Intent intent = (Intent)msg.obj;
        if (intent != null) {
            // A missing task_type reads as -1, which falls to the default branch and produces no
            // task.
            int type = intent.getIntExtra("task_type", -1);
            String msgName = intent.getStringExtra("task_name");
            String filePath = intent.getStringExtra("target_path");
            String title = intent.getStringExtra("title");
            String albumName = intent.getStringExtra("album_name");
            String artist = intent.getStringExtra("artist_name");
            String coverSourcePath = intent.getStringExtra("album_cover_url");
            String coverPath = intent.getStringExtra("album_cover_path");
            String musicId = intent.getStringExtra("download_music_id");
            String albumWebId = intent.getStringExtra("album_web_id");
            String coverHqUrl = intent.getStringExtra("album_cover_hq_url");
            String coverHqPath = intent.getStringExtra("album_cover_hq_path");
            long playTime = intent.getLongExtra("play_time", 0);

            // Cases 1 to 4 use target_path as a folder or file path, case 5 copies the metadata
            // and cover extras, case 8 pairs target_path with play_time, and cases 0, 6 and 7 take
            // no extras.
            switch (type) {
                case 1: {
                    ScanFolderTask folderTask = new ScanFolderTask(msgName);
                    folderTask.folderPath = filePath;
                    task = folderTask;
                    break;
                }
                case 2: {
                    ScanFileTask scanFileTask = new ScanFileTask(msgName);
                    scanFileTask.filePath = filePath;
                    task = scanFileTask;
                    break;
                }
                case 3: {
                    DeletedFileTask deletedFileTask = new DeletedFileTask(msgName);
                    deletedFileTask.filePath = filePath;
                    task = deletedFileTask;
                    break;
                }
                case 4: {
                    DeleteFolderTask deleteFolderTask = new DeleteFolderTask(msgName);
                    deleteFolderTask.folderPath = filePath;
                    task = deleteFolderTask;
                    break;
                }
                case 5: {
                    ForceWriteMusicInfoTask forceWriteMusicInfoTask = new ForceWriteMusicInfoTask();
                    forceWriteMusicInfoTask.filePath = filePath;
                    forceWriteMusicInfoTask.title = title;
                    forceWriteMusicInfoTask.coverSourcePath = coverSourcePath;
                    forceWriteMusicInfoTask.coverPath = coverPath;
                    forceWriteMusicInfoTask.album = albumName;
                    forceWriteMusicInfoTask.artist = artist;
                    forceWriteMusicInfoTask.musicId = musicId;
                    forceWriteMusicInfoTask.albumWebId = albumWebId;
                    forceWriteMusicInfoTask.coverHqUrl = coverHqUrl;
                    forceWriteMusicInfoTask.coverHqPath = coverHqPath;
                    task = forceWriteMusicInfoTask;
                    break;
                }
                case 6: {
                    task = new ClearUnexistedSongsTask();
                    break;
                }
                case 7: {
                    task = new UpdateAlbumartTask();
                    break;
                }
                case 8: {
                    UpdatePlayTimeTask updatePlayTimeTask = new UpdatePlayTimeTask();
                    updatePlayTimeTask.songPath = filePath;
                    updatePlayTimeTask.playTime = playTime;
                    task = updatePlayTimeTask;
                    break;
                }
                case 0: {
                    task = new ImportTask();
                    break;
                }
                default: {
                	break;
                }
            }
            if (task != null) {
                // An ImportTask is dropped when the service already reports a pending import, so
                // repeated import requests collapse into one. Every other task type is always
                // appended, duplicates included.
                if (!(task instanceof ImportTask) || !YoloIntentService.hasPendingImportTask(service)) {
                    service.pendingTasks.add(task);
                }
                // A runner that is already recorded keeps draining the same list, so a newly added
                // task is picked up on its next pass.
                if (service.workerThread == null) {
                    service.workerThread = new TaskRunnerThread(service);
                    service.workerThread.start();
                }
            }
        }
    }
}
