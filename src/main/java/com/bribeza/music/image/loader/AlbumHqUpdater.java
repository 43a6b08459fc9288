/*
 * Refreshes stored info for local songs in the background: scheduleUpdate queries songs whose info
 * is stale or lacks lyrics or a high-quality cover, queues them in pendingSongs, and starts
 * processing at once on Wi-Fi or after the user agrees in a dialog on other networks. processNext
 * and handleMessage form a loop on a background looper, loading one song per message and then
 * asking for the next. The dispatching flag records that a run is under way, so a data-changed
 * broadcast goes out once when the queue drains. release stops the loop and drops the shared
 * instance.
 */
package com.bribeza.music.image.loader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;

import com.bribeza.base.FlagStore;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.CancelCallback;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.store.LocalMusicDataSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.library.store.MediaStoreSource;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumHqUpdater implements Handler.Callback {
    private Notification notification;
    private static final String TAG = AlbumHqUpdater.class.getSimpleName();
    private NotificationManager notificationManager;
    private MusicInfoLoader downloader;
    private Handler workHandler;
    private static AlbumHqUpdater instance;
    /**
     * Songs waiting to be loaded, consumed from the front by processNext; scheduleUpdate appends
     * to it and does not clear it first.
     */
    List pendingSongs = new ArrayList();
    /**
     * True from the first dispatched song until processNext finds the queue empty; it decides
     * whether that empty check sends the broadcast.
     */
    boolean dispatching = false;

    private AlbumHqUpdater() {
    }

    /**
     * Lazily creates the single shared instance; after release clears it, the next call builds a
     * fresh one with an empty queue.
     */
    public static synchronized AlbumHqUpdater getInstance() {
        if (instance == null) {
            instance = new AlbumHqUpdater();
        }
        return instance;
    }

    public final void scheduleUpdate() {
        // Nothing happens unless the active library source is a LocalMusicDataSource; the rest
        // runs as a task posted to the scheduler rather than on the caller's thread.
        if (MediaSourceManager.getInstance().getSolution() instanceof LocalMusicDataSource) {
            TaskScheduler.post(0, new Runnable() {
                @Override
                public final void run() {
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The database is queried only when the source is not a MediaStoreSource;
                        // otherwise the queue keeps whatever was already in it.
                        if (!(MediaSourceManager.getInstance().getSolution() instanceof MediaStoreSource)) {
                            // Songs whose info was last refreshed more than five days ago
                            long todayLimit = (System.currentTimeMillis() / 86400000) - 5;
                            String limit = String.valueOf(todayLimit);
                            Cursor query = MusicDao.querySongs("correct_time < ? OR (update_song_times<? AND lyric IS NULL) OR (update_song_times<? AND album_cover_hq_path IS NULL)", new String[]{limit, limit, limit});
                            if (query != null) {
                                while (query.moveToNext()) {
                                    pendingSongs.add(MusicDao.songFromCursor(query));
                                }
                                query.close();
                            }
                        }
                        // With an empty queue nothing is shown or started, so no dialog appears
                        // when there is nothing to update.
                        if (pendingSongs != null && !pendingSongs.isEmpty()) {
                            if (NetworkStatus.isWifi()) {
                                processNext();
                            } else if (!FlagStore.isFlagSet("34ff36fd8cb2ebd5a61ff6d421d8f3a5")) {
                                TaskScheduler.post(2, new Runnable() {
                                    @Override
                                    public final void run() {
                                        DialogBuilder createDialogBuilder = new AlertDialogBuilder(AppContext.context);
                                        createDialogBuilder.setTitle(R.string.albumhq_update_dialog_title);
                                        createDialogBuilder.setMessage(R.string.albumhq_update_dialog_content);
                                        createDialogBuilder.setCheckBox(R.string.albumhq_update_dialog_never_ask, false);
                                        createDialogBuilder.setPositiveButton(R.string.albumhq_update_dialog_yes, new ButtonClickListener() {
                                            @Override
                                            public final void onClick(DialogHost alertDialog) {
                                                // Both buttons store the state of the dialog's check
                                                // control under the same flag, so ticking it on
                                                // either answer suppresses the dialog from then on.
                                                FlagStore.setFlag("34ff36fd8cb2ebd5a61ff6d421d8f3a5", ((RadioButton) alertDialog.findViewById(R.id.shalog_radiobutton)).isChecked());
                                                pendingSongs.size();
                                                // Agreeing starts the same loop that Wi-Fi starts
                                                // directly.
                                                processNext();
                                            }
                                        });
                                        createDialogBuilder.setNegativeButton(R.string.albumhq_update_dialog_no, new ButtonClickListener() {
                                            @Override
                                            public final void onClick(DialogHost alertDialog) {
                                                FlagStore.setFlag("34ff36fd8cb2ebd5a61ff6d421d8f3a5", ((RadioButton) alertDialog.findViewById(R.id.shalog_radiobutton)).isChecked());
                                            }
                                        });
                                        createDialogBuilder.cancelListener = new CancelCallback() {
                                            @Override
                                            public final void onCancel() {
                                            }
                                        };
                                        createDialogBuilder.createDialog().dialog.show();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each message carries one MusicItem; the loader runs synchronously on the background
        // looper, and only after it returns is the next song dispatched, so songs are processed
        // one at a time.
        switch (msg.what) {
            case 2147483646:
                MusicItem musicItem = (MusicItem) msg.obj;
                // A new loader is created per song and kept in the field so release can destroy
                // the one in use.
                this.downloader = new MusicInfoLoader();
                this.downloader.setFilePath(musicItem.getFilepath());
                this.downloader.doWork();
                processNext();
                return true;
            default:
                return false;
        }
    }

    /**
     * Removes queued song messages so the loop stops after the current song, destroys the active
     * loader, and clears the instance.
     */
    public static void release() {
        if (instance != null) {
            if (instance.workHandler != null) {
                instance.workHandler.removeMessages(2147483646);
            }
            if (!(instance.notification == null || instance.notificationManager == null)) {
                instance.notificationManager.cancel(2147483646);
            }
            if (instance.downloader != null) {
                instance.downloader.destroy();
            }
            instance.notification = null;
            instance.notificationManager = null;
            instance = null;
        }
    }

    public static void reset() {
    }

    final void processNext() {
        // An empty queue ends the loop; the broadcast fires only if songs were dispatched in this
        // run, so calling this with nothing queued sends nothing.
        if (this.pendingSongs.isEmpty()) {
            if (this.dispatching) {
                LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
            }
            this.dispatching = false;
            return;
        }
        this.dispatching = true;
        // Songs are taken in query order from the front of the list.
        MusicItem musicItem = (MusicItem) this.pendingSongs.remove(0);
        if (this.workHandler == null) {
            // The handler is created once, bound to the background looper with this object as
            // callback, so handleMessage runs there.
            this.workHandler = new Handler(TaskScheduler.getBackgroundLooper(), this);
        }
        this.workHandler.sendMessage(Message.obtain(this.workHandler, 2147483646, musicItem));
    }
}
