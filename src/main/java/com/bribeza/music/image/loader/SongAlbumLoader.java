/*
 * Queues album recommendation lookups for the player screen on the worker looper, reusing one
 * SongAlbumTask so each new request replaces any queued one.
 */
package com.bribeza.music.image.loader;

import android.os.Handler;

import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.view.player.PlayerDetailFragment;

public class SongAlbumLoader {
    private static final String TAG = SongAlbumLoader.class.getSimpleName();
    private Handler handler;
    private SongAlbumTask task;
    private  static SongAlbumLoader instance;

    private SongAlbumLoader() {
        handler = new Handler(TaskScheduler.getWorkerLooper());
    }

    public static synchronized SongAlbumLoader getInstance() {
        if (instance == null) {
            instance = new SongAlbumLoader();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public final void loadAlbumFor(String songPath, PlayerDetailFragment player) {
        if (task == null) {
            task = new SongAlbumTask(this);
        } else {
            // Clearing pending makes a run already in progress skip its network fetch;
            // removeCallbacks drops a run still in the queue.
            task.pending = false;
            handler.removeCallbacks(task);
        }
        // Despite the field name, this holds the song's file path, which MusicDao.findSongByPath
        // matches.
        task.songName = songPath;
        task.player = player;
        handler.post(task);
    }
}
