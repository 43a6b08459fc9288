/*
 * Background job that finds audio files on device storage, feeds each one to a MediaScanner and
 * records each file's parent directory in the parents table. Progress goes out as what 4 messages
 * to whichever state the fragment holds at send time: 0 to 30 percent covers listing the files and
 * 30 to 100 covers scanning them. The end is sent as what 5 if canceled, or what 6 otherwise. The
 * states read the finished flag and the scanner's added count to decide whether a new scan may
 * start and what result to show.
 */
package com.bribeza.music.view.scan;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.framework.NamedHandler;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.FolderMonitor;
import com.bribeza.music.service.local.MediaScanner;
import com.bribeza.base.platform.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

final class ScanTask extends AsyncTask {

    final ScanFragment fragment;

    /**
     * Set by finishScan on both the canceled and the completed path; PrepareState only starts a
     * new scan when this is true or no task exists.
     */
    boolean finished = false;

    MediaScanner counter;

    ScanTask(ScanFragment fragment) {
        super();
        counter = new MediaScanner();
        this.fragment = fragment;
    }

    /**
     * Returns 0 when there is no scanner; this is the number the finished screen shows.
     */
    final int getSongCount() {
        return counter != null ? counter.getAddedCount() : 0;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        Object result;
        // A task canceled before it began skips all work and reports what 5 at once.
        if (isCancelled()) {
            result = finishScan();
        } else {
            long beginTime = System.currentTimeMillis();
            // The handler is fetched from fragment.state at each send, so after a state change
            // later messages go to the new state.
            NamedHandler handler = (NamedHandler) fragment.state;
            Message msg = handler.obtainMessage();
            msg.what = 4; // scanning info update
            msg.obj = AppContext.context.getResources().getString(R.string.scanning);
            msg.arg1 = 0;
            handler.sendMessage(msg);
            ArrayList songPaths = listAllSongsOnSdCard();
            if (songPaths != null) {
                int total = songPaths.size();
                int index = 0;
                for (Object songPath : songPaths) {
                    if (isCancelled()) {
                        break;
                    }
                    long fileStartTime = System.currentTimeMillis();
                    index++;
                    // Integer math: index 5 of 20 gives 25, scaled to 30 + (int)(25 * 0.7f) = 47;
                    // the last file gives 100. total is not zero here, because the loop body only
                    // runs for a non-empty list.
                    int percent = (int) ((index * 100) / total);
                    NamedHandler progressHandler = (NamedHandler) fragment.state;
                    Message progressMsg = progressHandler.obtainMessage();
                    progressMsg.what = 4;
                    progressMsg.obj = songPath;
                    progressMsg.arg1 = ((int) (percent * 0.7f)) + 30;
                    progressHandler.sendMessage(progressMsg);
                    counter.scanFile((String) songPath);
                    String[] paths = FileUtils.splitPathParts((String) songPath);
                    String parentPath = paths[0];
                    if (!StringUtils.isEmpty(parentPath)) {
                        boolean newPath = false;

                        if (!TextUtils.isEmpty(parentPath)) {
                            Cursor cursor = SongDatabaseHelper.getInstance().getReadableDatabase().query(
                                    "parents", null, "path=?",
                                    new String[]{parentPath}, null, null, null);
                            // newPath becomes true when the parents table already holds this path,
                            // and the insert below runs only when it does not, so each parent is
                            // inserted once however many songs share it.
                            if (cursor != null && cursor.getCount() > 0) {
                                newPath = true;
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        if (!newPath) {
                            MusicDao.insertParent(parentPath, System.currentTimeMillis());
                        }
                    }

                    String _debug = "process:" + songPath + ", cost = " +
                            (System.currentTimeMillis() - fileStartTime);
                }

                if (!isCancelled()) {
                    NamedHandler doneHandler = (NamedHandler) fragment.state;
                    Message doneMsg = doneHandler.obtainMessage();
                    doneMsg.what = 4;
                    doneMsg.obj = "";
                    doneMsg.arg1 = 100;
                    doneHandler.sendMessage(doneMsg);
                }
            }
            String _debug = "musicScanner totalNumber:" + counter.getScannedCount();
            _debug = "total cost:" + (System.currentTimeMillis() - beginTime) + "ms";
            // Listeners are told the database changed only when the scanner added at least one
            // song.
            if (counter.getAddedCount() > 0) {
                LocalBroadcastManager.getInstance(AppContext.appContext)
                        .sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
            }
            result = finishScan();
        }
        return result;
    }

    /**
     * The finished flag is set before sending, so it is already true when a state handles what 5
     * or 6.
     */
    private Object finishScan() {
        finished = true;
        NamedHandler handler = (NamedHandler) fragment.state;
        Message msg = handler.obtainMessage();
        if (isCancelled()) {
            msg.what = 5; // scanning canceled
        } else {
            msg.what = 6; // scanning finished
        }
        handler.sendMessage(msg);
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Tests the extension only; a null extension counts as not music.
     */
    static boolean isMusicPath(String path) {
        String ext = FileUtils.getFileExtension(path);
        return ext != null && MediaScanner.isAudioExtension(ext);
    }

    /**
     * Collects song paths on two levels: writable internal and removable storage roots are listed
     * directly, then each subfolder found there is walked in full by listAllSongs in its own
     * TaskScheduler job, and the results are merged into one list.
     */
    private ArrayList listAllSongsOnSdCard() {
        long beginTime = System.currentTimeMillis();
        ArrayList subPaths = new ArrayList();
        List internalStorageList = StoragePaths.peekInstance().getInternalStorages();
        List removableStorageList = StoragePaths.peekInstance().getRemovableStorages();
        if (internalStorageList != null) {
            for (Object mainStoragePath : internalStorageList) {
                if (!StringUtils.isEmpty((String) mainStoragePath)
                        && new File((String) mainStoragePath).canWrite()) {
                    subPaths.add(mainStoragePath);
                }
            }
        }

        if (removableStorageList != null) {
            for (Object sdCardPath : removableStorageList) {
                if (!StringUtils.isEmpty((String) sdCardPath)
                        && new File((String) sdCardPath).canWrite()) {
                    subPaths.add(sdCardPath);
                }
            }
        }

        final ArrayList subFolders = new ArrayList();
        final ArrayList songPaths = new ArrayList();
        for (Object subPath : subPaths) {
            File subFile = new File((String) subPath);
            if (!subFile.isDirectory()) {
                continue;
            } else {
                File[] files = subFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // The filter keeps directories so they can be walked later, plus audio
                        // files by extension.
                        return pathname.isDirectory() || isMusicPath(pathname.getAbsolutePath());
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        try {
                            // The 5 ms pause runs for every entry, so a root with 200 entries adds
                            // at least one second.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        if (file.isDirectory()) {
                            subFolders.add(file.getAbsolutePath());
                        } else if (file.isFile()) {
                            // Files at a storage root go straight into the list, without the
                            // FolderMonitor check that listAllSongs applies.
                            songPaths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        if (subFolders.size() > 0) {
            // One count per subfolder; the await below blocks until every job has counted down.
            final CountDownLatch countDown = new CountDownLatch(subFolders.size());
            for (final Object subFolder : subFolders) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }

                TaskScheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                            }
                            ArrayList subSongs = listAllSongs((String) subFolder);
                            // Jobs may run at the same time, so the shared list is locked while
                            // results are appended.
                            synchronized (songPaths) {
                                songPaths.addAll(subSongs);
                            }

                            if (!isCancelled()) {
                                NamedHandler handler = (NamedHandler) fragment.state;
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                msg.obj = subFolder;
                                // Reads the latch before this job counts down, so with 4 folders
                                // finishing one after another the reports are 0, 7, 15 and 22, and
                                // the 30 is sent after the wait.
                                msg.arg1 = (int) (((float) (subFolders.size() - countDown.getCount())
                                        / (float) subFolders.size()) * 30);
                                handler.sendMessage(msg);
                            }
                            countDown.countDown();
                        } catch (Exception e) {
                        }
                    }
                }, 3);

            }

            try {
                // An interruption ends the wait early; cancel(true) interrupts this thread, and
                // the method then returns whatever paths it has gathered so far.
                countDown.await();
            } catch (InterruptedException e) {
            }
        }

        if (!isCancelled()) {
            // update the percent
            NamedHandler handler = (NamedHandler) fragment.state;
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = "";
            // Marks the end of the listing phase; the scanning loop goes on from 30.
            msg.arg1 = 30;
            handler.sendMessage(msg);
        }

        String _debug = "listAllSongsInSDCard cost "
                + (System.currentTimeMillis() - beginTime) + " ms";

        return songPaths;
    }

    /**
     * Walks the tree under path depth first with an explicit stack instead of recursion. Returns
     * null for an empty path and an empty list when path is not a directory.
     */
    @SuppressWarnings("rawtypes")
    public final ArrayList listAllSongs(String path) {
        long beginTime = System.currentTimeMillis();
        ArrayList cutPaths = null;
        if (!StringUtils.isEmpty(path)) {
            cutPaths = new ArrayList();
            Stack pendingPaths = new Stack();

            File file = new File(path);
            if (file.isDirectory()) {
                pendingPaths.push(path);
                // Cancellation stops the walk between folders and, in the loop below, between
                // entries, returning what was found so far.
                while (!pendingPaths.empty()
                        && !isCancelled()) {
                    String currentPath = (String) pendingPaths.pop();
                    File[] files = new File(currentPath).listFiles(new FileFilter() {
                        public boolean accept(File pathName) {
                            return pathName.isDirectory() || isMusicPath(pathName.getAbsolutePath());
                        }
                    });

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }

                    // Files directly inside a folder that FolderMonitor is watching are skipped,
                    // but its subfolders are still pushed and walked.
                    boolean isWatched = FolderMonitor.getInstance().isWatching(currentPath);
                    // 遍历文件
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        if (files[i].isDirectory()) {
                            pendingPaths.push(files[i].getAbsolutePath());
                        } else {
                            if (!isWatched) {
                                cutPaths.add(files[i].getAbsolutePath());
                            }
                        }
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            String _debug = Thread.currentThread().getId()
                    + " found " + cutPaths.size() + " songs";
            _debug = "path:" + path + ",listAllSongs cost " + (endTime - beginTime) + " ms";
        }

        return cutPaths;
    }

}
