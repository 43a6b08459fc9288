/*
 * Manages music downloads on top of a DownloadQueue and turns its callbacks into notifications,
 * statistics and SongPageRequest events. addDownload builds an expiring resource URL from a music
 * id and queues a task that writes to a "_tmp" file. When the queue hands the file back through
 * onTaskPrepared, its size is checked, the suffix is dropped and clashing names are numbered.
 * start must run first: it restores saved tasks, registers this object as the queue callback and
 * registers PauseReceiver, which onDestroy unregisters. The stopWhenIdle flag is set by
 * enableStopWhenIdle and cleared by onStop; while it is set, emptying the queue posts a
 * RecommendRequest.
 */
package com.bribeza.music.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.bribeza.base.codec.CodecUtils;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.HttpUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.download.DownloadListener;
import com.bribeza.download.DownloadObserver;
import com.bribeza.download.DownloadQueue;
import com.bribeza.download.DownloadTask;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.download.DownloadNotifier;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.network.request.SongPageRequest;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Each queue callback that passes isValidTask posts a SongPageRequest with its own integer code
 * from 0 to 11; added and removed task lists both use 10.
 */
public class DownloadManager implements DownloadListener, Lifecycle {
    private static final String tag = DownloadManager.class.getSimpleName();
    private static final String urlsPath =
            Environment.getExternalStorageDirectory().getPath() + "/YoloDownloads/urls.txt";
    /**
     * Set by enableStopWhenIdle and cleared in onStop; read only after a task finishes or is
     * dropped, to decide whether to post RecommendRequest.
     */
    private boolean stopWhenIdle;
    private BroadcastReceiver pauseReceiver;
    private DownloadQueue downloader;
    /**
     * Owns the download notifications: shown while tasks run, replaced once a file is finished,
     * and cancelled in bulk on load, destroy and release.
     */
    private DownloadNotifier taskStore;

    DownloadManager() {
        downloader = DownloadQueue.create(AppContext.context);
        taskStore = new DownloadNotifier();
    }

    /**
     * SessionTracker.idleHook runs both before and after the setup. The receiver is registered as
     * not exported from API 33 on, so only broadcasts from inside the app reach it.
     */
    public final void start() {
        SessionTracker.idleHook();
        downloader.restoreTasks();
        downloader.setCallback(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.bribeza.music.download.pause");
        pauseReceiver = new PauseReceiver(this, (byte) 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.appContext.registerReceiver(pauseReceiver, localIntentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.appContext.registerReceiver(pauseReceiver, localIntentFilter);
        }
        SessionTracker.idleHook();
    }

    /**
     * Returns 0 when the item can be queued and otherwise a string resource id for a toast. A
     * missing item or empty id is checked before storage, so an invalid item reports invalid_uri
     * even with no card mounted.
     */
    public static int checkDownloadable(MusicItem musicItem) {
        if (musicItem != null && !StringUtils.isEmpty(musicItem.getMusicId())) {
            if (!FileUtils.isExternalStorageMounted()) {
                return R.string.download_fail_toast_sdcard_not_exists;
            }
            return 0;
        }
        return R.string.download_fail_toast_invalid_uri;
    }

    /**
     * Every call reports "new", followed by either "new_fail" or "new_succ". Title, artist and
     * album name are trimmed first, so surrounding whitespace never reaches the file name.
     */
    public final void addDownload(MusicItem musicItem) {
        StatsReporter.reportDownloadEvent("new");
        if (musicItem == null || StringUtils.isEmpty(musicItem.getMusicId())) {
            StatsReporter.reportDownloadEvent("new_fail");
        } else {
            musicItem.setTitle(StringUtils.trim(musicItem.getTitle()));
            musicItem.setArtist(StringUtils.trim(musicItem.getArtist()));
            musicItem.setAlbumName(StringUtils.trim(musicItem.getAlbumName()));
            // The same generated URL becomes both download and source URL, so the resolved URL set
            // below is this URL too.
            String url = generateDownloadUrl(musicItem.getMusicId());
            musicItem.setDownloadUrl(url);
            musicItem.setSourceUrl(url);
            if (StringUtils.isEmpty(musicItem.getDownloadUrl())) {
                StatsReporter.reportDownloadEvent("new_fail");
            } else {
                // For example, title "Song" and artist "Band" give "Song-Band.mp3", stored as
                // "Song-Band.mp3_tmp" until onTaskPrepared renames it. An empty title gives null,
                // and the queue then gets a null file name.
                String fName = buildFileName(musicItem);
                DownloadTask task = new DownloadTask(downloader.nextSequence(),
                        musicItem.getDownloadUrl(), "", "",
                        StoragePaths.peekInstance().getDownloadDir(),
                        StringUtils.isEmpty(fName) ? null : fName + "_tmp", "GET", 1, null, "");
                task.setOwnerModel(musicItem);
                if (StringUtils.isNotEmpty(musicItem.getSourceUrl())) {
                    task.setResolvedUrl(musicItem.getSourceUrl());
                }
                downloader.startDownload(task);
                StatsReporter.reportDownloadEvent("new_succ");
                StatsReporter.reportDownloadNew(task);
                StatsReporter.reportSystemInfoIfDue();
                StatsReporter.reportCustomEvent("boot","adddownload");
            }
        }

    }

    /**
     * Builds "id||expiry||random UUID" and Base64-encodes it after the fixed resource path. For id
     * "42" the encoded text is "42||" plus the expiry in epoch milliseconds, then "||" and a fresh
     * UUID. Each call yields a different URL even for the same id. An empty id returns null.
     */
    private static String generateDownloadUrl(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        // The encoded code carries an expiry seven days ahead
        long expire = System.currentTimeMillis() + 604800000L;
        String code = id + "||" + expire + "||" + UUID.randomUUID();
        String url = "http://download.music.example/appGetResource/" + CodecUtils.base64EncodeUtf8(code);
        return url;
    }

    /**
     * Title then optional "-artist", with ".mp3" added and the result sanitized. For example,
     * title "Song" with no artist gives "Song.mp3". A null item or empty title returns null.
     */
    private static String buildFileName(MusicItem musicItem) {
        String fileName = null;
        if (musicItem != null) {
            if (!StringUtils.isEmpty(musicItem.getTitle())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(musicItem.getTitle());
                if (!StringUtils.isEmpty(musicItem.getArtist())) {
                    stringBuilder.append("-");
                    stringBuilder.append(musicItem.getArtist());
                }
                fileName = FileUtils.sanitizeFileName(stringBuilder.append(".mp3").toString());
            }
        }
        return fileName;
    }

    public static String getImageFileName(MusicItem paramMusicItem) {
        return buildImageFileName(paramMusicItem, "");
    }

    /**
     * A null item or album name gives null. Otherwise, for example, album name "A", artist "B" and
     * suffix "_s" give "A - B_s.png" before sanitizing.
     */
    public static String buildImageFileName(MusicItem paramMusicItem, String paramString) {
        if (paramMusicItem == null) {
            return null;
        }
        if (paramMusicItem.getAlbumName() == null) {
            return null;
        }
        return FileUtils.sanitizeFileName(paramMusicItem.getAlbumName() + " - " +
                paramMusicItem.getArtist() + (paramString == null ? "" : paramString) + ".png");
    }

    /**
     * Downloads an arbitrary URL outside the music flow. The URL is encoded and the name
     * sanitized, the caller's observer gets the updates through startTaskThread, no owner model is
     * set here and no statistics are reported.
     */
    public final void addDownloadFromUrl(String url, String dir, String name, DownloadObserver callback) {
        DownloadTask task = new DownloadTask(downloader.nextSequence(), HttpUtils.encodeUrl(url), "", "",
                dir, FileUtils.sanitizeFileName(name), "GET", 1, null, "");
        downloader.startTaskThread(callback, task);
    }

    /**
     * Acts as play/pause for one task, so the order of checks matters. Tasks in state 103 are only
     * reported. Completed tasks are left alone. Idle tasks in state 3 are retried and other idle
     * tasks are resumed. Any remaining task, running or queued, is cancelled and reported as
     * "pause".
     */
    public final void toggleTask(short seq) {
        DownloadTask localDownloadTask = findTask(seq);
        if (localDownloadTask != null) {
            if (localDownloadTask.getState() == 103) {
                StatsReporter.reportDownloadEvent("pausing");
            } else if (!downloader.getCompletedTasks().contains(localDownloadTask)) {
                if (downloader.getIdleTasks().contains(localDownloadTask)) {
                    if (localDownloadTask.getState() == 3) {
                        StatsReporter.reportDownloadEvent("restart");
                        if (localDownloadTask != null && localDownloadTask.getResponseCode() == 703) {
                            // Response code 703 makes the file name be rebuilt from the owner item
                            // before the retry.
                            localDownloadTask.setFileName(buildFileName(localDownloadTask.getOwnerModel()));
                        }
                        // The old URL carries an expiry, so a retry gets a freshly generated URL
                        // as both its request URL and resolved URL.
                        if (localDownloadTask.getOwnerModel() != null) {
                            String str2 = generateDownloadUrl(localDownloadTask.getOwnerModel().getMusicId());
                            localDownloadTask.setRequestUrl(str2);
                            localDownloadTask.setResolvedUrl(str2);
                        }
                        downloader.retryFailed(localDownloadTask);
                    } else {
                        StatsReporter.reportDownloadEvent("resume");
                        downloader.updateTask(localDownloadTask);
                    }
                } else {
                    StatsReporter.reportDownloadEvent("pause");
                    downloader.cancelTask(localDownloadTask);
                }
            }
        }
    }

    public final void startAll() {
        downloader.resumeIdleTasks();
    }

    /**
     * Reports "del_ing" once for each task not in state 2, then removes all the tasks in one queue
     * call.
     */
    public final void deleteTasks(List<DownloadTask> tasks, boolean deleteFile) {
        for (DownloadTask task : tasks) {
            if (task.getState() != 2) {
                StatsReporter.reportDownloadEvent("del_ing");
            }
        }
        downloader.removeAll(tasks, deleteFile);
    }

    public final void deleteTask(short seq, boolean deleteFile) {
        DownloadTask task = findTask(seq);
        if (task != null) {
            if (task.getState() != 2) {
                StatsReporter.reportDownloadEvent("del_ing");
            }
            downloader.removeTask(task, deleteFile);
        }
    }

    /**
     * Reports "resume" for each idle task except those in state 3, then reloads every task through
     * the queue.
     */
    public final void resumeAll() {
        for (DownloadTask task : downloader.getIdleTasks()) {
            if (task.getState() != 3) {
                StatsReporter.reportDownloadEvent("resume");
            }
        }
        downloader.reloadAll();
    }

    public final void cancelAll() {
        downloader.resumeWaiting();
    }

    /**
     * Reports "pause" once per running and queued task before pausing them; for example, 2 active
     * and 3 queued tasks give 5 events. The sizes are read before pauseAll changes the lists.
     */
    public final void pauseAll() {
        for (int index = 0; index < downloader.getActiveTasks().size() + downloader.getQueuedTasks().size(); ++index) {
            StatsReporter.reportDownloadEvent("pause");
        }
        downloader.pauseAll();
    }

    /**
     * Linear search over every task the queue collects; the first task with a matching sequence
     * wins, and null means no match.
     */
    public final DownloadTask findTask(short seq) {
        for (DownloadTask task : downloader.collectTasks()) {
            if (task.getSeq() == seq) {
                return task;
            }
        }
        return null;
    }

    /**
     * Despite the parameter name, the argument is compared with each owner item's music id, not a
     * URL. Tasks without an owner are skipped, and an empty argument returns null at once.
     */
    public final DownloadTask findTaskByUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            for (DownloadTask task : downloader.collectTasks()) {
                if (task.getOwnerModel() != null && url.equals(task.getOwnerModel().getMusicId())) {
                    return task;
                }
            }
        }
        return null;
    }

    public final int getTaskCount() {
        return downloader.collectTasks().size();
    }

    public final int getWaitingCount() {
        return downloader.getIdleTasks().size();
    }

    /**
     * The lists are concatenated in the order active, idle, queued into a new Vector, so callers
     * can change the result without touching the queue's own lists.
     */
    public final Vector<DownloadTask> getAllTasks() {
        Vector<DownloadTask> taskList = new Vector<>();
        taskList.addAll(downloader.getActiveTasks());
        taskList.addAll(downloader.getIdleTasks());
        taskList.addAll(downloader.getQueuedTasks());
        return taskList;
    }

    public final Vector<DownloadTask> getCompletedTasks() {
        return new Vector<>(downloader.getCompletedTasks());
    }

    /**
     * Zero is only reported as "max_0" and leaves the current limit in place; any other value goes
     * to the queue.
     */
    public final void setMaxTasks(int maxTasks) {
        if (maxTasks == 0) {
            StatsReporter.reportDownloadEvent("max_0");
        } else {
            downloader.setMaxRunning(maxTasks);
        }
    }

    public final boolean isDownloading() {
        return downloader.getActiveTasks().size() > 0;
    }

    /**
     * Shows the ongoing notification of every running task, as the app moves to the back.
     */
    public final void showNotification() {
        for (Object task : downloader.getActiveTasks()) {
            if (isValidTask((DownloadTask) task)) {
                taskStore.showDownloadingNotification((DownloadTask) task, true);
            }
        }
    }

    /**
     * Runs the finishing steps for a downloaded file. A file of at most 307200 bytes (300 * 1024)
     * is reported as a failure: empty gives code 711 with the expected size, 1 to 307200 bytes
     * gives 712 with the music id. Larger files are reported as successes. In every case the file
     * is still renamed and moved to the finished notification.
     */
    @Override
    public final synchronized void onTaskPrepared(DownloadTask task) {
        if (isValidTask(task)) {
            String saveDir = task.getSaveDir();
            String fileName = task.getFileName();
            File file = new File(saveDir + fileName);
            if (file.length() <= 300 * 1024) {
                int respCode = file.length() == 0 ? 711 : 712;
                String respMsg = file.length() == 0 ?
                        "filesize:" + task.getFileSize() : task.getOwnerModel().getMusicId();
                task.setResponseCode(respCode);
                task.setResponseMessage(respMsg);
                StatsReporter.reportDownloadEvent("fail");
                StatsReporter.reportDownloadFailure(task);
            } else {
                StatsReporter.reportDownloadUrlChanged(task.isInterrupted());
                StatsReporter.reportDownloadSuccess(task);
            }
            // Dropping the suffix turns "Song-Band.mp3_tmp" into "Song-Band.mp3".
            fileName = fileName.replace("_tmp", "");
            // Insert "[n]" before the extension until the name is free
            if (new File(task.getSaveDir(), fileName).exists()) {
                // For example, if "Song-Band.mp3" exists the first pass gives "Song-Band[1].mp3".
                // A name with no dot gets the marker at the end, so "notes" becomes "notes[1]".
                // Each pass works on the name built by the previous one.
                int i = 1;
                do {
                    int count = i;
                    StringBuffer sb = new StringBuffer(fileName);
                    int index = sb.lastIndexOf(".");
                    if (index != -1) {
                        sb.insert(index, "[" + count + "]");
                        i = count + 1;
                    } else {
                        sb.append("[").append(count).append("]");
                        i = count + 1;
                    }
                    fileName = sb.toString();
                } while (new File(task.getSaveDir(), fileName).exists());
            }
            downloader.renameTask(task, fileName);
            // The running notification is cancelled before the finished one is shown, so only one
            // notification remains for this task.
            taskStore.cancelDownloading(task);
            taskStore.showDownloaded(task);
            EventBusHelper.postEventSafely(new SongPageRequest(4, task));
            // The RecommendRequest goes out only when stopWhenIdle is set and nothing is active or
            // waiting after this task.
            if (stopWhenIdle && downloader.getActiveTasks().size() == 0 && downloader.getWaitingTasks().size() == 0) {
                EventBusHelper.postEventSafely(new RecommendRequest());
            }
        }
    }

    @Override
    public final void onTaskPaused(DownloadTask task) {
        if (isValidTask(task)) {
            EventBusHelper.postEventSafely(new SongPageRequest(0, task));
        }
    }

    @Override
    public final void onTaskCreated(DownloadTask task) {
        if (isValidTask(task)) {
            EventBusHelper.postEventSafely(new SongPageRequest(1, task));
        }
    }

    @Override
    public final void onTaskStopped(DownloadTask task) {
        // The progress notification is cancelled here, but the task is not renamed or reported.
        if (isValidTask(task)) {
            taskStore.cancelDownloading(task);
            EventBusHelper.postEventSafely(new SongPageRequest(7, task));
        }
    }

    @Override
    public final void onTaskCompleted(DownloadTask task) {
        if (isValidTask(task)) {
            task.resetMaxSpeed();
            taskStore.showDownloading(task);
            EventBusHelper.postEventSafely(new SongPageRequest(5, task));
        }
    }

    @Override
    public final void onTaskFailed(DownloadTask task) {
        if (isValidTask(task)) {
            taskStore.showDownloading(task);
            EventBusHelper.postEventSafely(new SongPageRequest(6, task));
        }
    }

    /**
     * Each progress callback refreshes the ongoing notification and posts code 8, so listeners see
     * every update the queue sends.
     */
    @Override
    public final void onTaskProgress(DownloadTask task) {
        if (isValidTask(task)) {
            taskStore.showDownloadingNotification(task, true);
            EventBusHelper.postEventSafely(new SongPageRequest(8, task));
        }
    }

    @Override
    public final void onQueueStarted() {

    }

    @Override
    public final void onTasksAdded(List<DownloadTask> addedTaks) {
        for (DownloadTask task : addedTaks) {
            task.resetMaxSpeed();
            taskStore.showDownloading(task);
        }
        EventBusHelper.postEventSafely(new SongPageRequest(10, addedTaks));
    }

    @Override
    public final void onTaskStarted(DownloadTask task) {
        if (!isValidTask(task)) {

        }
    }

    @Override
    public final void onTasksRemoved(List<DownloadTask> addedTaks) {
        for (DownloadTask task : addedTaks) {
            taskStore.showDownloading(task);
        }
        EventBusHelper.postEventSafely(new SongPageRequest(10, addedTaks));
    }

    @Override
    public final void onTaskRetrying(DownloadTask task) {
        if (isValidTask(task)) {
            taskStore.showDownloading(task);
            EventBusHelper.postEventSafely(new SongPageRequest(3, task));
        }
    }

    @Override
    public final void onTaskCancelled(DownloadTask task) {

    }

    /**
     * Tasks in HTTP state 1 are removed together with their file, and the idle check from
     * onTaskPrepared is repeated. Because isValidTask rejects HTTP state 1, such a task never
     * reaches the reporting block below.
     */
    @Override
    public final void onTaskError(DownloadTask task) {
        if (task != null && task.getHttpState() == 1) {
            downloader.removeTask(task, true);
            task.getOwnerModel();
            if (stopWhenIdle &&
                    downloader.getActiveTasks().size() == 0
                    && downloader.getWaitingTasks().size() == 0) {
                EventBusHelper.postEventSafely(new RecommendRequest());
            }
        }
        if (isValidTask(task)) {
            StatsReporter.reportDownloadEvent("fail");
            StatsReporter.reportDownloadFailure(task);
            taskStore.showDownloading(task);
            EventBusHelper.postEventSafely(new SongPageRequest(9, task));
            // Response codes 703 and 704 add the no-space toast on top of the failure report.
            if (task.getResponseCode() == 703 || task.getResponseCode() == 704) {
                ToastUtil.showToastResource(R.string.download_fail_toast_no_space, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void onQueueStopped() {

    }

    @Override
    public final void onTaskResumed(DownloadTask task) {
        // A network type of 0 makes the resume callback do nothing.
        if (isValidTask(task) && task.getNetworkType() != 0) {
            taskStore.showDownloading(task);
            EventBusHelper.postEventSafely(new SongPageRequest(2, task));
        }
    }

    @Override
    public final void onTasksLoaded(List<DownloadTask> loadedTasks) {
        // Loading restored tasks cancels any notifications left for them before listeners get code
        // 11.
        taskStore.cancelAll(loadedTasks);
        EventBusHelper.postEventSafely(new SongPageRequest(11, loadedTasks));
    }

    /**
     * Every single-task callback guards on this check: the task must be present, not in HTTP state
     * 1, and carry an owner item.
     */
    private static boolean isValidTask(DownloadTask task) {
        return task != null && task.getHttpState() != 1 && task.getOwnerModel() != null;
    }

    /**
     * Builds the row data for an unfinished task. The name falls back to the task's file name when
     * no music file name can be built. The speed slot holds a state text for states -1, 1, 3, 102
     * and 103, with codes 701 to 704 refining state 3. Any other state shows the max speed per
     * second.
     */
    public static Map buildDownloadingInfo(DownloadTask task) {
        Map hashMap = new HashMap();
        String fileName = buildFileName(task.getOwnerModel());
        hashMap.put("downloading_name", StringUtils.isEmpty(fileName) ? task.getFileName() : fileName);
        String str = "";
        int state = task.getState();
        if (state == -1) {
            str = AppContext.getResources().getString(R.string.downloading_state_waiting);
        } else if (state == 3) {
            int respCode = task.getResponseCode();
            if (respCode == 703 || respCode == 701) {
                str = "Error! Storage space not enough";
            } else if (respCode == 702) {
                str = "Error! Create directory fail";
            } else if (respCode == 704) {
                str = "Error! Sdcard not exists";
            } else {
                str = AppContext.getResources().getString(R.string.downloading_state_error);
            }
        } else if (state == 102) {
            str = AppContext.getResources().getString(R.string.downloading_state_error_will_retry);
        } else if (state == 1) {
            str = AppContext.getResources().getString(R.string.downloading_state_paused);
        } else if (state == 103) {
            str = AppContext.getResources().getString(R.string.downloading_state_pausing);
        } else {
            str = FileUtils.formatFileSize(task.getMaxSpeed()) + "/s";
        }
        hashMap.put("downloading_speed", str);
        hashMap.put("downloading_size", FileUtils.formatFileSize(task.getFileSize()));
        hashMap.put("downloading_completed", task.getDownloadedBytes());
        hashMap.put("downloading_task_seq", task.getSeq());
        state = task.getErrorCount();
        int progress;
        // With an error count of 0 and 512 of 2048 bytes done, progress is 512 * 100 / 2048 = 25.
        // A nonzero error count is stored as the progress value instead, and a zero file size
        // stores the count, which avoids dividing by zero.
        if (state != 0 || task.getFileSize() == 0) {
            progress = state;
        } else {
            progress = (int) ((task.getDownloadedBytes() * 100) / task.getFileSize());
        }
        hashMap.put("downloading_progress", progress);
        // States 1 and 3 show the start button; every other state shows the pause button.
        hashMap.put("downloading_btn",
                task.getState() == 1 || task.getState() == 3 ? R.drawable.start_download_btn : R.drawable.pause_download_btn);
        return hashMap;
    }

    /**
     * The "downloaded_speed" key carries the artist name. Missing title or artist fall back to
     * fixed placeholder texts, and a task without an owner uses its file name.
     */
    public static Map buildDownloadedInfo(DownloadTask task) {
        Map hashMap = new HashMap();
        MusicItem musicItem = task.getOwnerModel();
        hashMap.put("downloaded_task_seq", task.getSeq());
        if (musicItem != null) {
            hashMap.put("downloaded_name", StringUtils.isEmpty(musicItem.getTitle()) ? "未知歌曲" : musicItem.getTitle());
            hashMap.put("downloaded_speed", StringUtils.isEmpty(musicItem.getArtist()) ? "未知歌手" : musicItem.getArtist());
        } else {
            hashMap.put("downloaded_name", task.getFileName());
            hashMap.put("downloaded_speed", "未知歌手");
        }
        return hashMap;
    }

    public final void enableStopWhenIdle() {
        stopWhenIdle = true;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        stopWhenIdle = false;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    /**
     * Unregisters the receiver first, so no toggle broadcast arrives while all tasks pause and
     * their notifications are cancelled. Album art files whose names contain "#HQ#" or "HQ_" are
     * then deleted.
     */
    @Override
    public final void onDestroy() {
        if (pauseReceiver != null) {
            AppContext.appContext.unregisterReceiver(pauseReceiver);
        }
        pauseAll();
        taskStore.cancelAll(downloader.collectTasks());
        File dir = new File(StoragePaths.peekInstance().getAlbumArtDir());
        if (dir.exists()) {
            for (File file : dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return (file.getName().contains("#HQ#")) || (file.getName().contains("HQ_"));
                }
            })) {
                file.delete();
            }
        }
    }

    /**
     * Cancels notifications only; tasks, the receiver and the queue callback stay in place.
     */
    public final void releaseResources() {
        taskStore.cancelAll(downloader.collectTasks());
    }
}
