/*
 * Keeps the download screen in step with the download manager. It fills the downloading and
 * finished lists when the screen asks for them, applies per-task changes posted on the event bus,
 * and turns button events into manager calls guarded by Wi-Fi-only, network and storage checks.
 * The two ready flags record whether each full list has been built; showItem, removeItem and
 * onDownloadItemEvent skip incremental updates until the matching flag is set, and again after
 * onListReset clears them. Each fragment call is skipped when getDownloadFragment returns null.
 * Player, dialog and navigation events are relayed to the parent MainController, which manager
 * must be.
 */
package com.bribeza.music.controller;

import android.widget.RadioButton;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.framework.ScreenManager;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.MainController;
import com.bribeza.music.MainFragmentManager;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.FilterEvent;
import com.bribeza.music.network.event.LayoutEvent;
import com.bribeza.music.network.event.OpenHotMusicEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.network.request.SongPageRequest;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.MusicItemList;
import com.bribeza.music.view.download.DownloadMainFragment;
import com.bribeza.download.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Controls the interaction between elements in download view({@link DownloadMainFragment})
 */
public class DownloadController extends BasePresenter {
    /**
     * Set when LayoutEvent column 0 builds the downloading list, even when no fragment was there
     * to receive it, and cleared by onListReset.
     */
    private boolean downloadingListReady = false;
    /**
     * Set when LayoutEvent column 1 builds the finished list, under the same rules as
     * downloadingListReady.
     */
    private boolean finishedListReady = false;

    /**
     * Orders tasks by getNextRetryTime, largest first, because it compares task2 to task1. For
     * example, values 5 and 9 sort as 9, 5. Only buildSortedList uses it, on completed tasks.
     */
    private Comparator dateComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            DownloadTask task1 = (DownloadTask) obj1;
            DownloadTask task2 = (DownloadTask) obj2;
            return new Long(task2.getNextRetryTime()).compareTo(task1.getNextRetryTime());
        }
    };

    // used by the lazy holder
    DownloadController(byte unused) {
        // Delegates to the private no-argument constructor. DownloadControllerHolder calls this
        // package-visible overload.
        this();
    }

    private DownloadController() {
    }

    /**
     * singleton
     */
    public static DownloadController getInstance(){
        // The JVM initialises DownloadControllerHolder on its first access and only once, even
        // across threads, so every call returns the same controller.
        return DownloadControllerHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager manager) {
        super.attach(manager);
    }

    @Override
    protected final void detach(ScreenManager manager) {
        super.detach(manager);
        // Runs after super.detach and reports the span between the inherited startNanos and
        // stopNanos under the "download" key.
        StatsReporter.reportUsageTimeFor("download", stopNanos - startNanos);
    }

    //On download list loading events
    @Subscribe
    public void onDownloadListEvent(LayoutEvent event) {
        DownloadMainFragment df = getViewHolder().getDownloadFragment();
        // columns selects what to load: 0 loads the downloading list, 1 the finished list, and 2
        // runs the empty-state check. Other values do nothing.
        switch (event.columns) {
            case 0: // downloading list
                if (df != null) {
                    List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                    // Every task from getAllTasks is added in the manager's order, each turned
                    // into a map by buildDownloadingInfo.
                    for (DownloadTask task : getModel().getDownloadManager().getAllTasks()) {
                        Map<String, Object> map = DownloadManager.buildDownloadingInfo(task);
                        l.add(map);
                    }
                    df.setDownloadingList(l);
                }
                // Set outside the null check, so later incremental events are applied even if the
                // fragment was missing for this build.
                downloadingListReady = true;
                break;
            case 1: // finished list
                if (df != null) {
                    // The finished list is rebuilt from completed tasks sorted by dateComparator.
                    df.setDownloadedList(buildSortedList());
                }
                finishedListReady = true;
                break;
            case 2: // empty state
                if (df == null) {
                    break;
                }
                // A count of zero tasks of any kind shows the empty view, and any count above zero
                // hides it.
                if (getModel().getDownloadManager().getTaskCount() == 0) {
                    df.showEmpty(true);
                } else {
                    df.showEmpty(false);
                }
                break;
        }
    }

    @Subscribe
    public void onListReset(FilterEvent event) {
        ((MainController) manager).pop();
        // With both flags cleared, showItem, removeItem and the add and finish cases ignore task
        // events until LayoutEvent rebuilds each list.
        finishedListReady = false;
        downloadingListReady = false;
    }

    //On button clicks
    @Subscribe
    public void onDownloadAction(ViewEvent e) {
        // Every action that targets one task narrows e.arg1 to a short task id.
        short seq;
        // Action codes: 0 and 1 toggle one task, 2 and 5 ask before deleting, 4 plays a finished
        // file, 7 stores a setting, 8 deletes at once, 9 goes back, 10 to 12 act on every task and
        // 13 leaves the screen. Unknown codes do nothing.
        switch (e.what) {
            case 0: // resume task
            case 1: // pause task
                // arg1 is narrowed to 16 bits, so task ids are expected within -32768 to 32767.
                // Larger values wrap.
                seq = (short) e.arg1;
                // findTask must return a task for seq, because getState is called on the result
                // directly.
                byte state = getModel().getDownloadManager().findTask(seq).getState();
                // The Wi-Fi prompt appears only for states 3 and 1 and only while other tasks
                // wait. Otherwise the code falls through to the network and storage checks and
                // toggles at once.
                if (getModel().getSettings().record.isWifiOnly() && (state == 3 || state == 1)
                        && !NetworkStatus.isWifi()) {
                    //Download in Wi-Fi only mode while not on Wi-Fi
                    if (getModel().getDownloadManager().getWaitingCount() > 0) {
                        // The dialog toggles seq itself on OK, so this path skips the network and
                        // storage checks below.
                        showWifiOnlyDialog(seq);
                        break;
                    }
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToastResource(R.string.downloading_resume_fail_network, Toast.LENGTH_SHORT);
                    break;
                }
                StoragePaths paths = StoragePaths.peekInstance();
                // A status of -2 shows the storage toast and stops. Any other status lets the
                // toggle go ahead.
                if (StoragePaths.checkPathStatus(paths.getDownloadDir()) == -2) {
                    ToastUtil.showToastResource(R.string.downloading_resume_fail_storage, Toast.LENGTH_SHORT);
                    break;
                }
                // Cases 0 and 1 share this call, so toggleTask gets the same seq whether the
                // button was resume or pause.
                getModel().getDownloadManager().toggleTask(seq);
                break;

            case 2: // delete task
            case 5:
                seq = (short) e.arg1;
                // The stored delete-source setting is passed to the dialog as its default.
                boolean defaultValue = getModel().getSettings().record.isDeleteSourceFile();
                getViewHolder().showDeleteDownloadDialog(seq, defaultValue);
                break;

            //On downloaded song clicks
            case 4:
                StatsReporter.reportDownloadEvent("play");
                seq = (short) e.arg1;
                DownloadTask task = getModel().getDownloadManager().findTask(seq);
                // A task with no owner item is ignored, and nothing is played.
                MusicItem item = task.getOwnerModel();
                if (item != null) {
                    // No separator is inserted, so getSaveDir() must already end with one. For
                    // example, "/music/" + "a.mp3" gives "/music/a.mp3".
                    String path = task.getSaveDir() + task.getFileName();
                    item.setFilepath(path);
                    // The album art path joins the album-art directory, again with no separator,
                    // to the file name that DownloadManager derives for this item.
                    item.setAlbumArt(StoragePaths.peekInstance().getAlbumArtDir() + DownloadManager.getImageFileName(item));
                    // playlist is changed here by different play action
                    final int pos = getModel().getMusicModel().addSong(item, "local");
                    MusicItemList musicList = getModel().getMusicModel().getQueue("local");
                    if (musicList != null) {
                        getModel().getMusicModel().setQueue(musicList.getItems(), "local");
                        getModel().getMusicModel().getPlayback().play(pos, musicList.getItems());
                    }
                }
                break;

            case 7:
                // e.obj must be a Boolean. A null value throws on unboxing.
                Boolean enabled = (Boolean) e.obj;
                // The same setOption call stores the delete-source choice in case 12.
                getModel().getSettings().setOption(enabled.booleanValue());
                break;

            case 8: // delete task, then show the empty state if nothing is left
                // Uses the stored delete-source setting directly, with no dialog.
                getModel().getDownloadManager().deleteTask((short) e.arg1,
                        getModel().getSettings().record.isDeleteSourceFile());
                DownloadMainFragment df = getViewHolder().getDownloadFragment();
                if (df != null) {
                    // The empty view is shown only once the last task is gone, and isEmptyShown
                    // keeps it from being shown a second time.
                    if (!df.isEmptyShown() && getModel().getDownloadManager().getTaskCount() == 0) {
                        df.showEmpty(true);
                    }
                }
                break;

            case 9:
                // Posted on the bus. onErrorEvent in this class answers it by calling goBack.
                EventBusHelper.postEvent(new ErrorEvent());
                break;

            case 10: // resume all
                StatsReporter.reportDownloadEvent("resume_all");
                // Unlike the single-task case, there is no task state to test here. The prompt
                // depends only on Wi-Fi-only mode, the connection and whether any task is waiting.
                if (getModel().getSettings().record.isWifiOnly() && !NetworkStatus.isWifi()
                        && getModel().getDownloadManager().getWaitingCount() > 0) {
                    // -1 is the marker that makes the dialog's OK call resumeAll instead of
                    // toggling one task.
                    showWifiOnlyDialog((short) -1);
                    break;
                }

                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToastResource(R.string.downloading_resume_fail_network,
                            Toast.LENGTH_SHORT);
                    break;
                }

                // The same storage guard as cases 0 and 1, applied before every task is resumed.
                paths = StoragePaths.peekInstance();
                if (StoragePaths.checkPathStatus(paths.getDownloadDir()) == -2) {
                    ToastUtil.showToastResource(R.string.downloading_resume_fail_storage,
                            Toast.LENGTH_SHORT);
                    break;
                }
                getModel().getDownloadManager().resumeAll();

                break;

            case 11: // pause all
                StatsReporter.reportDownloadEvent("pause_all");
                getModel().getDownloadManager().pauseAll();
                break;

            case 12: // delete all
                StatsReporter.reportDownloadEvent("delete_all");
                // Declared final so the OK listener can compare the dialog's choice with the
                // stored value.
                final boolean deleteSource = getModel().getSettings().record.isDeleteSourceFile();
                DialogBuilder alertDialogBuilder = new AlertDialogBuilder(AppContext.context);
                alertDialogBuilder.setMessage(R.string.delete_all_download_dialog_title);
                alertDialogBuilder.setCheckBox(R.string.delete_download_dialog_delete_source, deleteSource);
                alertDialogBuilder.setPositiveButton(android.R.string.ok,
                        new ButtonClickListener() {
                            @Override
                            public void onClick(DialogHost shalog) {
                                // The check state is read from the dialog's view by id at click
                                // time, so the user's last choice is the one used.
                                boolean newDeleteSource = ((RadioButton) shalog.findViewById(
                                        R.id.shalog_radiobutton)).isChecked();
                                // The setting is written back only when the user changed it.
                                if (deleteSource != newDeleteSource) {
                                    getModel().getSettings().setOption(newDeleteSource);
                                }
                                // Deletes every task from getAllTasks, finished or not, using the
                                // chosen delete-source flag.
                                getModel().getDownloadManager().deleteTasks(getModel().getDownloadManager().getAllTasks(),
                                        newDeleteSource);
                            }
                        });
                // The negative button has no listener, so cancel only closes the dialog.
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                alertDialogBuilder.createDialog().dialog.show();
                break;

            case 13: // leave the download screen
                // Captured before the screen switch. The download fragment is hidden 1000 ms
                // later, after the main screen is shown and OpenHotMusicEvent is posted.
                final MainFragmentManager fragmentManager = getViewHolder();
                ((MainController) manager).pop();
                EventBusHelper.postEvent(new OpenHotMusicEvent());
                // The runnable uses the fragmentManager captured above rather than calling
                // getViewHolder when it runs.
                TaskScheduler.schedule(2,
                        new Runnable() {
                            @Override
                            public void run() {
                                fragmentManager.hideDownloadFragment();
                            }
                        },
                        1000L);
                break;
        }
    }

    /**
     * Asks before starting downloads off Wi-Fi while Wi-Fi-only mode is on. On OK, a negative seq
     * resumes every task and zero or above toggles that one task. The download manager is captured
     * when the dialog is built, and the OK path skips the network and storage checks that callers
     * run on the other path.
     */
    private void showWifiOnlyDialog(final short seq) {
        DialogBuilder alertDialogBuilder = new AlertDialogBuilder(AppContext.context);
        alertDialogBuilder.setTitle(R.string.resume_download_if_wifi_only_title);
        alertDialogBuilder.setMessage(R.string.resume_download_if_wifi_only_message);
        final DownloadManager downloadManager = getModel().getDownloadManager();
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new ButtonClickListener() {
            @Override
            public void onClick(DialogHost shalog) {
                if (seq < 0) {
                    downloadManager.resumeAll();
                } else {
                    downloadManager.toggleTask(seq);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.createDialog().dialog.show();
    }

    /**
     * Refreshes one task's row. A task in state 2 is rebuilt with buildDownloadedInfo for the
     * finished list, and any other state with buildDownloadingInfo for the downloading list. Only
     * downloadingListReady is checked, for both lists.
     */
    private void showItem(DownloadTask task, boolean restore) {
        if (!downloadingListReady) {
            return;
        }
        DownloadMainFragment df = getViewHolder().getDownloadFragment();
        if (df != null) {
            // State 2 is the finished state here, the same test that removeItem uses.
            if (task.getState() == 2) {
                Map<String, Object> map = DownloadManager.buildDownloadedInfo(task);
                df.updateDownloadedTask(map);
            } else {
                Map<String, Object> map = DownloadManager.buildDownloadingInfo(task);
                df.updateDownloadingTask(map);
            }
        }
    }

    /**
     * Removes a task's row by getSeq from the list its state points to, where state 2 means the
     * finished list. Each branch needs its own ready flag and a non-null fragment.
     */
    private void removeItem(DownloadTask task) {
        DownloadMainFragment df = getViewHolder().getDownloadFragment();
        if (task.getState() == 2) {
            if (finishedListReady) {
                if (df != null) {
                    df.removeDownloadedTask(task.getSeq());
                }
            }
        } else {
            if (downloadingListReady) {
                if (df != null) {
                    df.removeDownloadingTask(task.getSeq());
                }
            }
        }
    }

    /**
     * Returns one buildDownloadedInfo map per completed task, largest next-retry time first, or an
     * empty list when there are none. Collections.sort reorders the vector that getCompletedTasks
     * returns, not a copy made here.
     */
    private List buildSortedList() {
        List finishedList = new ArrayList();
        Vector<DownloadTask> tasks = getModel().getDownloadManager().getCompletedTasks();
        Collections.sort(tasks, dateComparator);
        for (DownloadTask task : tasks) {
            finishedList.add(
                    DownloadManager.buildDownloadedInfo(task));
        }
        return finishedList;
    }

    private static final String[] dateLabels = {"\u4eca\u5929", "Yesterday", "Two days before"};

    /**
     * Handles download events
     */
    @Subscribe
    public void onDownloadItemEvent(SongPageRequest event) {
        int eventId = event.what;

        // The code is read by payload type. With a single DownloadTask, 0 adds, 4 moves the task
        // to finished, 7 removes, and 2, 3, 5, 6, 8 and 9 refresh the row. With a Vector, 10
        // refreshes and 11 removes each task. Other payloads and codes are ignored.
        if (event.obj instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) event.obj;
            switch (eventId) {
                case 2:
                case 3:
                case 5:
                case 6:
                case 9:
                    showItem(task, true);
                    break;

                case 0: // added
                    DownloadMainFragment df = getViewHolder().getDownloadFragment();
                    if (df != null) {
                        // The empty view is hidden even when the downloading list is not ready, so
                        // it goes away as soon as any task is added.
                        if (df.isEmptyShown()) {
                            df.showEmpty(false);
                        }
                    }
                    if (downloadingListReady) {
                        Map<String, Object> map = DownloadManager.buildDownloadingInfo(task);
                        if (df != null) {
                            df.addDownloadingTask(map);
                        }
                    }
                    break;

                case 4: { // finished
                    DownloadMainFragment df2 = getViewHolder().getDownloadFragment();
                    // A finished task leaves the downloading list and joins the finished list, and
                    // each step needs its own ready flag.
                    if (downloadingListReady && df2 != null) {
                        df2.removeDownloadingTask(task.getSeq());
                    }
                    if (finishedListReady) {
                        Map<String, Object> map = DownloadManager.buildDownloadedInfo(task);
                        if (df2 != null) {
                            df2.addDownloadedTask(map);
                        }
                    }
                }
                break;

                case 7:
                    removeItem((DownloadTask) event.obj);
                    break;

                case 8:
                    showItem((DownloadTask) event.obj, false);
                    break;
            }
        } else if (event.obj instanceof Vector) {
            // The payload is tested as a Vector but read as a List. Its elements must be
            // DownloadTask, or the loop throws ClassCastException.
            List<DownloadTask> tasks = (List<DownloadTask>) event.obj;
            switch (eventId) {
                case 10:
                    for (DownloadTask savedTask : tasks) {
                        showItem(savedTask, true);
                    }
                    break;

                case 11:
                    for (DownloadTask savedTask : tasks) {
                        removeItem(savedTask);
                    }
                    break;
            }
        }
    }

    //=== Action events start here, some redirect to parent Controller =======//
    @Subscribe
    public void onRefresh(TimerEvent event) {
        ((MainController) manager).openPlayer();
    }

    /**
     * This and the handlers around it only relay to MainController. manager must be a
     * MainController, or the cast throws ClassCastException.
     */
    @Subscribe
    public void onListItemRequest(ListItemRequest request) {
        ((MainController) manager).onSongChanged(request);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent event) {
        ((MainController) manager).onPlayStarted(event);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent event) {
        ((MainController) manager).onPlaybackPaused();
    }

    @Subscribe
    public void onPageReset(BadgeEvent event) {
        ((MainController) manager).showPlayListDialog();
    }

    @Subscribe
    public void onSongEvent(ColorEvent event) {
        ((MainController) manager).onPlaySong(event);
    }

    @Subscribe
    public void onListEvent(CountChangedEvent event) {
        ((MainController) manager).onPlayerClick(event);
    }

    /**
     * Also answers the ErrorEvent that action 9 posts, by going back through MainController's view
     * holder.
     */
    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        ((MainController) manager).getViewHolder().goBack();
    }

    @Subscribe
    public void onPageLoaded(RecommendRequest event) {
        ((MainController) manager).finishActivity();
    }

//=== Action events end here ==============================================//
}
