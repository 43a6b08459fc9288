/*
 * Keeps one process-wide list of FolderObserver watchers and drives library scans. The constructor
 * seeds watchers for the download folder and for UCDownloads and YoloShare under the primary
 * storage path. syncStorage, which startScan hands to TaskScheduler, picks folders according to
 * the current MediaSource, sends YoloIntentService requests and TaskLauncher scans for them, adds
 * their watchers, then starts the whole list. Every watcher enters through addWatcher, whose
 * isWatching check admits each path only once.
 */
package com.bribeza.music.model.library;

import android.content.Intent;
import android.text.TextUtils;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.library.item.MediaRef;
import com.bribeza.music.model.library.store.MediaSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.library.store.MediaStoreSource;
import com.bribeza.music.service.local.TaskLauncher;
import com.bribeza.music.service.local.YoloIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class FolderMonitor {

    /**
     * Built eagerly when the class loads, so StoragePaths.peekInstance() must already return a
     * usable object by then, or class initialization fails.
     */
    private static FolderMonitor instance = new FolderMonitor();

    /**
     * Filled only by addWatcher, so every entry has a non-empty path that is unique under
     * isWatching and is not accepted by FileUtils.hasAudioSuffix.
     */
    ArrayList folderObservers;
    String[] rootPaths = new String[]{};

    private FolderMonitor() {
        this.folderObservers = new ArrayList();
        // The download folder is made before its watcher: a watcher on a missing folder watches
        // nothing, and the first download would make the folder only later.
        new File(StoragePaths.peekInstance().getDownloadDir()).mkdirs();
        addWatcher(StoragePaths.peekInstance().getDownloadDir());
        String primaryPath = StoragePaths.peekInstance().getPrimaryPath();
        // A path ending in the separator gets the name appended directly; otherwise a separator is
        // inserted. For example, "/storage/emulated/0/" and "/storage/emulated/0" both give
        // "/storage/emulated/0/UCDownloads". An empty path gives lastIndexOf -1, which equals
        // length - 1, so the result is a bare "UCDownloads".
        if (primaryPath.lastIndexOf(File.separator) == primaryPath.length() - 1) {
            addWatcher(primaryPath + "UCDownloads");
        } else {
            addWatcher(primaryPath + File.separator + "UCDownloads");
        }
        addWatcher(getShareDirPath());
    }

    public static FolderMonitor getInstance() {
        return instance;
    }

    public final void startScan() {
        TaskScheduler.post(0, new Runnable() {
            @Override
            public final void run() {
                FolderMonitor.this.syncStorage();
            }
        });
    }

    /**
     * Joins the path by the same rule as the UCDownloads path in the constructor.
     */
    private static String getShareDirPath() {
        StringBuilder sb = new StringBuilder();
        String primaryPath = StoragePaths.peekInstance().getPrimaryPath();
        if (primaryPath.lastIndexOf(File.separator) == primaryPath.length() - 1) {
            sb.append(primaryPath);
            sb.append("YoloShare");
        } else {
            sb.append(primaryPath);
            sb.append(File.separator);
            sb.append("YoloShare");
        }
        return sb.toString();
    }

    public final boolean isWatching(String path) {
        if (this.folderObservers.size() > 0) {
            Iterator it = this.folderObservers.iterator();
            while (it.hasNext()) {
                // The comparison ignores letter case, so "/sdcard/Music" and "/SDCARD/music" count
                // as one watcher.
                if (FileUtils.stripTrailingSeparator(path).equalsIgnoreCase(FileUtils.stripTrailingSeparator(((FolderObserver) it.next()).getPath()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void syncStorage() {
        MediaSource solution = MediaSourceManager.getInstance().getSolution();
        // A MediaStoreSource supplies its folders directly. Any other source instead keeps a list
        // of parent folders in MusicDao, which is reconciled below against the folders MediaStore
        // reports.
        if (solution instanceof MediaStoreSource) {
            Intent intent = new Intent(AppContext.context, YoloIntentService.class);
            intent.putExtra("task_type", 0);
            AppContext.context.startService(intent);
            // Only folders not yet watched get new watchers. After that, every watcher, including
            // the three from the constructor, gets a startTaskTypeOne scan.
            ArrayList folders = solution.getFolders(AppContext.context);
            if (folders != null) {
                Iterator folderIterator = folders.iterator();
                while (folderIterator.hasNext()) {
                    FolderItem folderItem = (FolderItem) folderIterator.next();
                    if (!isWatching(folderItem.folderPath)) {
                        addWatcher(folderItem.folderPath);
                    }
                }
            }
            if (this.folderObservers != null) {
                Iterator observerIterator = this.folderObservers.iterator();
                while (observerIterator.hasNext()) {
                    TaskLauncher.startTaskTypeOne(((FolderObserver) observerIterator.next()).getPath());
                }
            }
        } else {
            Intent intent = new Intent(AppContext.context, YoloIntentService.class);
            intent.putExtra("task_type", 6);
            AppContext.context.startService(intent);
            ArrayList mediaStorePaths = new ArrayList();
            // MediaStore folders are read here even though another source is active, to find
            // folders the database does not hold yet.
            ArrayList folders = new MediaStoreSource().getFolders(AppContext.context);
            if (folders != null) {
                Iterator folderIterator = folders.iterator();
                while (folderIterator.hasNext()) {
                    FolderItem folderItem = (FolderItem) folderIterator.next();
                    mediaStorePaths.add(folderItem.folderPath);
                }
            }
            ArrayList listParents = MusicDao.listParents();
            ArrayList parentPaths = new ArrayList();
            if (listParents != null) {
                Iterator parentRefIterator = listParents.iterator();
                while (parentRefIterator.hasNext()) {
                    parentPaths.add(((MediaRef) parentRefIterator.next()).path);
                }
            }
            // removeAll uses equals, so only exact, case-sensitive matches are dropped. For
            // example, MediaStore {A, B} against database {B, C} leaves {A}; A is inserted and
            // appended, so parentPaths becomes {B, C, A}.
            mediaStorePaths.removeAll(parentPaths);
            if (mediaStorePaths.size() > 0) {
                Iterator newPathIterator = mediaStorePaths.iterator();
                while (newPathIterator.hasNext()) {
                    String newPath = (String) newPathIterator.next();
                    MusicDao.insertParent(newPath, 0L);
                    parentPaths.add(newPath);
                }
            }
            Iterator parentPathIterator = parentPaths.iterator();
            while (parentPathIterator.hasNext()) {
                String parentPath = (String) parentPathIterator.next();
                // A parent stays only if it is an existing directory whose path hasAudioSuffix
                // rejects. Every other parent is removed through the iterator, which avoids a
                // ConcurrentModificationException, deleted from MusicDao, and reported in a task 4
                // request.
                if (new File(parentPath).isDirectory() && !FileUtils.hasAudioSuffix(parentPath)) {
                    continue;
                }
                parentPathIterator.remove();
                MusicDao.deleteParent(parentPath);
                Intent removeIntent = new Intent(AppContext.context, YoloIntentService.class);
                removeIntent.putExtra("task_type", 4);
                removeIntent.putExtra("task_name", parentPath);
                removeIntent.putExtra("target_path", parentPath);
                AppContext.context.startService(removeIntent);
            }
            // Re-read so the scan and watcher steps below see the rows as they stand after the
            // inserts and deletes above.
            listParents = MusicDao.listParents();
            if (listParents != null) {
                Iterator scanIterator = listParents.iterator();
                while (scanIterator.hasNext()) {
                    MediaRef mediaRef = (MediaRef) scanIterator.next();
                    // A row whose rowId is 0 is scanned whatever its path; any other row is
                    // scanned only when its path is non-empty and is a directory.
                    if (mediaRef.rowId == 0) {
                        TaskLauncher.startTaskTypeOne(mediaRef.path);
                    } else if (!TextUtils.isEmpty(mediaRef.path)) {
                        if (new File(mediaRef.path).isDirectory()) {
                            TaskLauncher.startTaskTypeOne(mediaRef.path);
                        }
                    }
                }
            }
            if (listParents != null) {
                Iterator watchIterator = listParents.iterator();
                while (watchIterator.hasNext()) {
                    // addWatcher ignores empty, already-watched and audio-suffixed paths, so rows
                    // that are already watched add nothing.
                    addWatcher(((MediaRef) watchIterator.next()).path);
                }
            }
        }
        // The flag makes the task 7 request happen once: it is sent on the first run that finds
        // the flag unset, then the flag is set so later runs skip it.
        if (!FlagStore.isFlagSet("b0fb8f7552f5d3aba09c90b25458aafb")) {
            Intent intent = new Intent(AppContext.context, YoloIntentService.class);
            intent.putExtra("task_type", 7);
            AppContext.context.startService(intent);
            FlagStore.setFlag("b0fb8f7552f5d3aba09c90b25458aafb", true);
        }
        String shareDirPath = getShareDirPath();
        if (!StringUtils.isEmpty(shareDirPath)) {
            File shareDir = new File(shareDirPath);
            // The share folder is created before startWatchers, so the watcher the constructor
            // added for it has a folder to watch.
            if (!(shareDir.exists() && shareDir.isDirectory())) {
                shareDir.mkdirs();
            }
        }
        // Starts every watcher in the list, not only those added during this call.
        startWatchers();
    }

    private void addWatcher(String path) {
        String stripTrailingSeparator = FileUtils.stripTrailingSeparator(path);
        // The path is stripped before both the check and the store, so the stored form is the one
        // isWatching compares against.
        if (!TextUtils.isEmpty(stripTrailingSeparator) && !isWatching(stripTrailingSeparator)) {
            if (!FileUtils.hasAudioSuffix(stripTrailingSeparator)) {
                this.folderObservers.add(new FolderObserver(this, stripTrailingSeparator));
            }
        }
    }

    private void startWatchers() {
        if (this.folderObservers != null) {
            Iterator it = this.folderObservers.iterator();
            while (it.hasNext()) {
                ((FolderObserver) it.next()).startWatching();
            }
        }
    }
}
